/*
 * Checks the touchdown calculator. After a first-visit tutorial, the user picks an event and
 * gender and types a goal time. Calculate then shows, after a spinner, a table with one time per
 * hurdle, each a fixed share of the goal. calculate drives those inputs and moves the clock past
 * the spinner before laying the table out. The tests cover row counts and sample times, the
 * tutorial showing once, the error for a non-numeric time, and Back closing the screen
 * mid-calculation.
 */
package com.lorrizo.hurdlex.tools.touchdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class TouchdownActivityTest extends HurdlexTest {

    private static TouchdownActivity open() {
        TouchdownActivity a = Robolectric.buildActivity(TouchdownActivity.class).setup().get();
        idle();
        return a;
    }

    /** Picks the event, the gender and the goal time, taps Calculate and waits out the spinner. */
    private static RecyclerView calculate(TouchdownActivity a, int event, int gender, String time) {
        a.findViewById(R.id.ddvEvent).performClick();
        // The event picker is a list dialog, so event is the index of the item tapped in it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(event);
        a.findViewById(gender).performClick();
        EditText etTime = a.findViewById(R.id.etTargetTime);
        etTime.setText(time);
        // Calculate is asserted visible right after Enter, so the key must commit the typed time.
        etTime.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View calc = a.findViewById(R.id.btnCalculate);
        assertEquals(View.VISIBLE, calc.getVisibility());
        calc.performClick();
        // The result appears only after a delay, so the main looper clock is moved 2.2 s forward;
        // without that, the delayed work never runs and the table stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        RecyclerView rv = a.findViewById(R.id.rvTouchDownTimes);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        return rv;
    }

    private static String row(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void calculatesThe110mTableAndBackLeaves() {
        TouchdownActivity a = open();
        assertEquals("Touchdown Table", a.getTitle().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        RecyclerView rv = calculate(a, 2, R.id.rbMale, "13.50");
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("H1", row(rv, 0, R.id.tvHurdleNumber));
        // 13.50 × 0.18502 = 2.4978, which rounds to 2.50 and shows as 2.5, so trailing zeros are
        // dropped from the display.
        assertEquals("2.5", row(rv, 0, R.id.tvTouchdownTime));      // 18.502% of 13.50
        assertEquals("H10", row(rv, 9, R.id.tvHurdleNumber));
        // 13.50 × 0.90936 = 12.276, which rounds to 12.28 at two places.
        assertEquals("12.28", row(rv, 9, R.id.tvTouchdownTime));    // 90.936% of 13.50

        a.onBackPressed();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sixtyMetresHasFiveHurdlesWithTheFemaleFactors() {
        TouchdownActivity a = open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A goal of 8 gives 2.33 at the first hurdle and 6.34 at the fifth, about 29 and 79
        // percent of the goal.
        RecyclerView rv = calculate(a, 0, R.id.rbFemale, "8");
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("2.33", row(rv, 0, R.id.tvTouchdownTime));
        assertEquals("6.34", row(rv, 4, R.id.tvTouchdownTime));
    }

    @Test
    public void tutorialShowsOnTheFirstVisitOnly() {
        open();
        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK stores false under touchdown in the hurdlex preferences file; the default of true in
        // this read makes a missing key fail the check.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("hurdlex", Context.MODE_PRIVATE).getBoolean("touchdown", true));

        open();
        // getShownDialogs keeps every dialog shown during the test, so a count of 1 means the
        // second visit showed no new one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aGoalTimeThatIsNoNumberShowsNoTableAndBackWhileCalculatingLeaves() {
        TouchdownActivity a = open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView rv = calculate(a, 2, R.id.rbMale, ".");
        EditText etTime = a.findViewById(R.id.etTargetTime);
        // A lone dot parses as no number, so the table and spinner both stay hidden and the field
        // shows the error.
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pbLoading).getVisibility());
        assertEquals("Enter a goal time such as 13.50", etTime.getError().toString());

        etTime.setText("13.50");
        etTime.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnCalculate).getVisibility());
        a.findViewById(R.id.btnCalculate).performClick();
        // Back is pressed while the spinner delay is pending; the delayed result then runs against
        // a finishing screen and must not stop it from closing.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertTrue(a.isFinishing());
    }
}
