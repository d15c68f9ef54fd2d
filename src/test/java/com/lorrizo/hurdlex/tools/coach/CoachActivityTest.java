/*
 * Walks the coach screen through its steps against seeded records. A typed problem is matched
 * against aspect names, and a confirmed aspect lists its issues. Popular issues appear as preview
 * cards. An issue's detail shows severity, effects, causes whose tips are fetched through a stored
 * reference, and the drills whose fixes list that issue. seed() runs before each test, so every
 * test starts from two aspects, one cause, two issues and two drills; the static helpers are also
 * used by the drills test.
 */
package com.lorrizo.hurdlex.tools.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CoachActivityTest extends HurdlexTest {

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads the arguments as key, value pairs; an odd count throws on the missing value, and a
        // non-string key throws on the cast.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Every drill gets the same spacing, height, level and purpose; fixes holds issue ids, so a
     * drill appears under an issue only when that id is listed.
     */
    static Map<String, Object> drill(String name, String video, String... fixes) {
        return map("name", name, "spacing", "3 feet", "height", "30 inches", "description", name + " at walking pace",
                "level", "Beginner", "purpose", "Faster lead leg", "videoUrl", video, "fixes", Arrays.asList(fixes));
    }

    @Before
    public void seed() {
        put("Aspect", "a1", map("type", "Lead Leg"));
        put("Aspect", "a2", map("type", "Trail Leg"));
        put("Cause", "c-hip", map("tip", "Stretch the hip flexors daily"));
        // Only this issue is popular, so exactly one preview card appears; its cause points at the
        // c-hip record, whose tip is what the cause dialog shows.
        put("Issue", "i-lead", map("description", "Lead leg swings wide", "severity", "high", "popular", true,
                "effects", Arrays.asList("Slower touchdowns", "Hits hurdles"),
                "causes", Collections.singletonList(map("description", "Tight hips",
                        "reference", FirebaseFirestore.getInstance().collection("Cause").document("c-hip")))));
        put("Issue", "i-trail", map("description", "Trail leg drags low", "severity", "low", "popular", false,
                "effects", Collections.singletonList("Knocks hurdles")));
        put("Drill", "d-wall", drill("Wall drill", "wall123", "i-lead"));
        put("Drill", "d-side", drill("Side skip", "side123", "i-trail"));
    }

    /**
     * idle() lets the screen's first queries answer before the test looks at it.
     */
    static CoachActivity open() {
        CoachActivity a = Robolectric.buildActivity(CoachActivity.class).setup().get();
        idle();
        return a;
    }

    static void ask(Activity a, String text) {
        ((EditText) a.findViewById(R.id.etIssue)).setText(text);
        a.findViewById(R.id.btnSubmitIssue).performClick();
        idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(Activity a, int rvId, int position) {
        RecyclerView rv = a.findViewById(rvId);
        // A RecyclerView creates no view holders until it is measured and laid out, so a fixed 480
        // by 2000 box is forced first. findViewHolderForAdapterPosition returns null for a row
        // that doesn't fit, so rows far down would need a taller box.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    @Test
    public void oneMatchingAspectIsConfirmedAndListsItsIssues() {
        CoachActivity a = open();
        assertEquals("Coach", a.getTitle().toString());
        // The text holds LEAD in upper case and still matches the Lead Leg aspect, so matching
        // ignores case.
        ask(a, "My LEAD leg is slow");
        assertEquals("Sounds like we just need to work on your lead leg. If not, you can always start over",
                text(a.getWindow().getDecorView(), R.id.tvConfirmAspect));
        a.findViewById(R.id.btnConfirmAspect).performClick();
        idle();
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lead leg swings wide", text(row(a, R.id.list, 0), R.id.tvIssueDescription));
    }

    @Test
    public void noMatchShowsDialogAndSeveralMatchesShowThePickList() {
        CoachActivity a = open();
        ask(a, "Hurdles are scary");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No suggestions found", text(d.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Both aspect names appear here, so instead of a confirmation the screen offers a pick
        // list of two; tapping position 1 picks the trail leg.
        ask(a, "lead leg too high, trail leg too low");
        RecyclerView aspects = a.findViewById(R.id.rvAspects);
        assertEquals(2, aspects.getAdapter().getItemCount());
        row(a, R.id.rvAspects, 1).performClick();
        idle();
        assertEquals("Trail leg drags low", text(row(a, R.id.list, 0), R.id.tvIssueDescription));
    }

    @Test
    public void popularIssueOpensDetailWithCauseTipAndFixingDrill() {
        CoachActivity a = open();
        ViewGroup previews = a.findViewById(R.id.llPreviewContent);
        assertEquals(1, previews.getChildCount());
        View card = previews.getChildAt(0);
        assertEquals("Lead leg swings wide", text(card, R.id.tvIssueTitle));
        assertEquals("high Severity", text(card, R.id.tvIssueSeverity));
        card.findViewById(R.id.tvSeeMore).performClick();
        idle();

        assertEquals("Lead leg swings wide", text(a.getWindow().getDecorView(), R.id.tvIssueTitle));
        TextView severity = a.findViewById(R.id.tvSeverity);
        // The card shows the severity as stored plus a suffix, while the detail shows it in
        // capitals.
        assertEquals("HIGH SEVERITY", severity.getText().toString());
        severity.performClick();
        assertTrue(dialogMessage().startsWith("This issue causes major technical problems"));
        assertEquals("Slower touchdowns", text(row(a, R.id.rvEffects, 0), R.id.tvEffect));
        assertEquals("Hits hurdles", text(row(a, R.id.rvEffects, 1), R.id.tvEffect));

        View cause = row(a, R.id.rvCauses, 0);
        assertEquals("Tight hips", text(cause, R.id.tvCause));
        cause.performClick();
        idle();
        // The tip comes from the referenced cause record, not from the issue itself.
        assertEquals("Stretch the hip flexors daily", dialogMessage());

        RecyclerView drills = a.findViewById(R.id.rvDrills);
        // Only the wall drill lists the lead-leg issue among its fixes, so the other drill is left
        // out.
        assertEquals(1, drills.getAdapter().getItemCount());
        View drill = row(a, R.id.rvDrills, 0);
        assertEquals("Wall drill", text(drill, R.id.tvDrill));
        drill.performClick();
        idle();
        ViewGroup detail = a.findViewById(R.id.llDrillDetail);
        assertEquals("Wall drill", text(detail.getChildAt(0), R.id.tvDrillTitle));
    }

    @Test
    public void issueWithoutDescriptionIsSkippedInTheList() {
        // Added after seed(); the list must still start with the described lead-leg issue.
        put("Issue", "i-blank", map("severity", "low"));
        CoachActivity a = open();
        ask(a, "lead leg");
        a.findViewById(R.id.btnConfirmAspect).performClick();
        idle();
        assertEquals("Lead leg swings wide", text(row(a, R.id.list, 0), R.id.tvIssueDescription));
    }

    /** Runs the step just tapped, then Back leaves the coach before its queries answer. */
    static void leave(CoachActivity a) {
        // The step's fragment lives in the child manager of the fragment in contentContainer, so
        // that manager's pending transactions must be flushed for the step to exist before Back.
        a.getSupportFragmentManager().findFragmentById(R.id.contentContainer)
                .getChildFragmentManager().executePendingTransactions();
        a.onBackPressed();
        // idle() after Back lets late query answers reach the closing screen; the test passes only
        // if they throw nothing and the screen still finishes.
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingBeforeAStepLoadsClosesTheCoach() {
        // Built without setup() and without idle(), so Back arrives before the first query
        // answers.
        leave(Robolectric.buildActivity(CoachActivity.class).create().start().resume().get());

        CoachActivity a = open();
        ask(a, "lead leg");
        a.findViewById(R.id.btnConfirmAspect).performClick();
        leave(a);

        a = open();
        a.findViewById(R.id.tvSeeMore).performClick();
        leave(a);

        // The last case taps a cause and then a drill without idling between them, so both lookups
        // are still pending when Back is pressed.
        a = open();
        a.findViewById(R.id.tvSeeMore).performClick();
        idle();
        row(a, R.id.rvCauses, 0).performClick();
        row(a, R.id.rvDrills, 0).performClick();
        leave(a);
    }
}
