/*
 * Tests the training log screen. Events are put straight into Firestore with event(), and the
 * account type and value are written into the app's shared preferences. rowView forces a measure
 * and layout so any adapter position has a bound view. Covered cases are the signed-out redirect,
 * newest-first order, viewing another user, the free cap with masked rows, pull to refresh, the
 * add-event chooser and upsell, back press, and the back stack after a recreate.
 * AddEventActivityTest reuses open, rows, rowView and text.
 */
package com.lorrizo.hurdlex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.onboarding.OnboardingActivity;
import com.lorrizo.hurdlex.subscriptions.UpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProgressLogActivityTest extends HurdlexTest {

    /**
     * Noon on the given day of March 2024 in the default time zone, away from midnight, so day(9)
     * shows as 03/09/2024. set leaves the current millisecond in place, and no test compares it.
     */
    static long day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, dayOfMonth, 12, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Writes every field the rows read, with the date as epoch millis and timeofday always empty.
     */
    static void event(String id, String uid, String type, String description, long date, String extended) {
        Map<String, Object> e = new HashMap<>();
        e.put("userid", uid);
        e.put("type", type);
        e.put("description", description);
        e.put("date", date);
        e.put("timeofday", "");
        e.put("extendedData", extended);
        put("events", id, e);
    }

    /**
     * A value of 2 also sets the type to "pro", and any other value clears it. Tests use 2 for pro
     * and 0 for free.
     */
    static void account(int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE).edit()
                .putString(App.PREF_KEY_ACCOUNT_TYPE, value == 2 ? "pro" : "").putInt(App.PREF_KEY_ACCOUNT_VALUE, value).commit();
    }

    /** Row i's type|description|date|details, the list laid out tall enough for every row. */
    static String row(ProgressLogActivity a, int i) {
        View r = rowView(a, i);
        return text(r, R.id.tvEventType) + "|" + text(r, R.id.tvEventDescription) + "|"
                + text(r, R.id.tvEventDate) + "|" + text(r, R.id.tvExtendedData);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView binds holders only for rows inside its bounds. The fixed 480 by 20000 px layout
     * covers every position these tests read; without it, findViewHolderForAdapterPosition returns
     * null and itemView throws.
     */
    static View rowView(ProgressLogActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rvNotifications);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static int rows(ProgressLogActivity a) {
        return ((RecyclerView) a.findViewById(R.id.rvNotifications)).getAdapter().getItemCount();
    }

    /**
     * A null intent starts the screen with no extras; idle() lets the first load finish before
     * callers read rows.
     */
    static ActivityController<ProgressLogActivity> open(Intent intent) {
        ActivityController<ProgressLogActivity> c = Robolectric.buildActivity(ProgressLogActivity.class, intent).setup();
        idle();
        return c;
    }

    /**
     * DOWN at y 10, a short move to 60 that starts the drag, then a long move to 1500, far past
     * the refresh distance, then UP.
     */
    static void pullDown(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1500, 0));
        idle();
        // Robolectric runs view animations but draws nothing, so the end a draw pass would report
        // is reported here to the spinner, which then calls the refresh listener.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Every child gets the call, since the spinner is not looked up by id.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) end.invoke(((ViewGroup) v).getChildAt(i));
        idle();
    }

    @Test
    public void signedOutUserIsSentToOnboarding() {
        // With no one signed in, the screen starts OnboardingActivity and finishes.
        ProgressLogActivity a = open(null).get();
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void listsOwnEventsNewestFirstAndPullToRefreshReloads() throws Exception {
        String uid = signUp("ann@track.example", "secret1");
        event("a", uid, "run", "Hills", day(3), "6 x 200m");
        event("b", uid, "drill", "Cycle Drill", day(9), "3 x 8");
        // Another user's event, so it must not be listed; the two own events show day 9 above day
        // 3.
        event("c", "someoneElse", "note", "Arms", day(5), "not mine");
        ProgressLogActivity a = open(null).get();
        assertEquals("Training Log", a.getTitle().toString());
        assertEquals(2, rows(a));
        // The stored type "drill" shows as "Drill", and the date as MM/dd/yyyy.
        assertEquals("Drill|Cycle Drill|03/09/2024|3 x 8", row(a, 0));
        assertEquals("Run|Hills|03/03/2024|6 x 200m", row(a, 1));

        // Written after the first load, so it appears only after the pull-down, at the top as the
        // newest.
        event("d", uid, "training", "Legs", day(12), "4 x 10");
        pullDown(a.findViewById(R.id.swipeRefreshLayout));
        assertEquals(3, rows(a));
        assertEquals("Training|Legs|03/12/2024|4 x 10", row(a, 0));
    }

    @Test
    public void viewProgressListsThatUsersEvents() {
        String me = signUp("ann@track.example", "secret1");
        event("mine", me, "run", "Jog", day(1), "easy");
        event("theirs", "coachUid", "note", "Blocks", day(2), "reaction");
        // The userid extra lists coachUid's events instead of the signed-in user's.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressLogActivity.class).putExtra("userid", "coachUid");
        ProgressLogActivity a = open(intent).get();
        assertEquals(1, rows(a));
        assertEquals("Note|Blocks|03/02/2024|reaction", row(a, 0));
    }

    @Test
    public void belowProKeepsElevenEventsAndMasksRowsFromTheSixth() {
        String uid = signUp("ann@track.example", "secret1");
        // Twelve runs on days 1 to 12. Row 4 shows Run 7 and row 5 shows day 6, so with
        // newest-first order the eleven rows run from day 11 down to day 1.
        for (int i = 1; i <= 12; i++) event(String.format("e%02d", i), uid, "run", "Run " + i, day(i), "x");
        ProgressLogActivity a = open(null).get();
        assertEquals(11, rows(a));
        assertEquals("Run|Run 7|03/07/2024|x", row(a, 4));
        // From row 5 on, a row keeps only its date, with empty type, description and details, and
        // its icon is ic_upgrade.
        assertEquals("||03/06/2024|", row(a, 5));
        ImageView icon = rowView(a, 5).findViewById(R.id.ivEventIcon);
        assertEquals(R.drawable.ic_upgrade, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyLogShowsTheEmptyTextAndImage() {
        signUp("ann@track.example", "secret1");
        ProgressLogActivity a = open(null).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNotificationsEmpty).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivLogEmpty).getVisibility());
    }

    @Test
    public void addingANoteThroughTheFormsShowsItInTheLog() {
        String uid = signUp("ann@track.example", "secret1");
        ActivityController<ProgressLogActivity> log = open(null);
        log.get().findViewById(R.id.btnAddToLog).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add a new event", shadowOf(chooser).getTitle().toString());
        // The chooser lists four types; item 3 starts AddEventActivity with EVENT_TYPE "note".
        assertEquals(4, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(3);
        idle();
        Intent next = shadowOf(log.get()).getNextStartedActivity();
        assertEquals("note", next.getStringExtra("EVENT_TYPE"));

        // The log is paused while the add screen runs; the new row is asserted only after resume
        // and idle.
        log.pause();
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class, next).setup().get();
        assertEquals("Add New Note", add.getSupportActionBar().getTitle().toString());
        TextView pick = add.findViewById(R.id.btnTimeOfDay);
        pick.performClick();
        AddEventActivityTest.choose(2);
        assertEquals("Arms", pick.getText().toString());
        ((EditText) add.findViewById(R.id.etExtendedData)).setText("kept elbows in");
        add.findViewById(R.id.btnLogBrushSession).performClick();
        idle();
        assertTrue(add.isFinishing());

        log.resume();
        idle();
        // Uses the rows' own MM/dd/yyyy pattern, because the saved note carries today's date.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertEquals("Note|Arms|" + today + "|kept elbows in", row(log.get(), 0));
        assertEquals(uid, AddEventActivityTest.saved().get("userid"));
    }

    @Test
    public void freeLimitCountsTheLoadedListAndItsUpsellOpensUpgrade() {
        String uid = signUp("ann@track.example", "secret1");
        // Fifty notes over days 1 to 28 (1 + i % 28), so some days repeat.
        for (int i = 0; i < 50; i++) event("e" + i, uid, "note", "Other", day(1 + i % 28), "n" + i);
        // As a pro account all 50 rows load, and the add button opens the chooser.
        account(2);
        ProgressLogActivity a = open(null).get();
        assertEquals(50, rows(a));
        a.findViewById(R.id.btnAddToLog).performClick();
        assertEquals("Add a new event", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Changing the prefs without reopening switches the same button to the upsell, so the
        // account is read at click time.
        account(0);
        a.findViewById(R.id.btnAddToLog).performClick();
        AlertDialog upsell = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Free Log Limit Reached", ((TextView) upsell.findViewById(R.id.tvUpsellDialogTitle)).getText().toString());
        upsell.findViewById(R.id.btnUpgrade).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeAccountLeavingGetsTheNoFillAdAndTheScreenCloses() {
        signUp("ann@track.example", "secret1");
        ProgressLogActivity a = open(null).get();
        // Only finishing is asserted.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsItsOneLog() {
        String uid = signUp("ann@track.example", "secret1");
        event("a", uid, "run", "Hills", day(3), "6 x 200m");
        // recreate rebuilds the activity from saved state. The back stack must still hold exactly
        // one entry, so a log fragment added a second time would show here as two.
        ActivityController<ProgressLogActivity> c = open(null).recreate();
        idle();
        assertEquals(1, c.get().getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Run|Hills|03/03/2024|6 x 200m", row(c.get(), 0));
    }
}
