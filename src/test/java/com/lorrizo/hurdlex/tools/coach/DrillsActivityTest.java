/*
 * Checks the standalone drills list. Drills without a video link are left out, and tapping a row
 * starts the detail screen. The detail lists its fields in a fixed order and opens the video
 * player. Up, or Back before loading, closes the list. It reuses the coach test's drill, row and
 * text helpers.
 */
package com.lorrizo.hurdlex.tools.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.providers.youtube.player.YouTubePlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class DrillsActivityTest extends HurdlexTest {

    @Test
    public void listsDrillsOpensDetailAndVideoAndUpLeaves() {
        // Both drills list no fixes; only name and video differ, and the second keeps a full video
        // link so the test can see it passed on unchanged.
        put("Drill", "d-side", CoachActivityTest.drill("Side skip", "side123"));
        put("Drill", "d-wall", CoachActivityTest.drill("Wall drill", "https://youtu.be/wall123"));
        Map<String, Object> incomplete = CoachActivityTest.drill("No video", "x");
        // Removing the key rather than nulling it checks that a record lacking the field entirely
        // is dropped from the list.
        incomplete.remove("videoUrl");
        put("Drill", "d-zzz", incomplete);

        DrillsActivity drills = Robolectric.buildActivity(DrillsActivity.class).setup().get();
        idle();
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) drills.findViewById(R.id.rvDrills)).getAdapter().getItemCount());
        View second = CoachActivityTest.row(drills, R.id.rvDrills, 1);
        assertEquals("Wall drill", CoachActivityTest.text(second, R.id.tvDrill));
        second.performClick();
        Intent open = shadowOf(drills).getNextStartedActivity();
        assertEquals(DrillDetailActivity.class.getName(), open.getComponent().getClassName());

        // The detail is built from the very intent the tap started, so whatever the list put in
        // that intent is what the detail reads.
        DrillDetailActivity detail = Robolectric.buildActivity(DrillDetailActivity.class, open).setup().get();
        idle();
        ViewGroup rows = detail.findViewById(R.id.llDrillDetail);
        assertEquals("Wall drill", CoachActivityTest.text(rows.getChildAt(0), R.id.tvDrillTitle));
        String[][] expected = {{"Purpose", "Faster lead leg"}, {"Height", "30 inches"},
                {"Spacing", "3 feet"}, {"Description", "Wall drill at walking pace"}};
        // Child 0 is the title row, so the four field rows sit at children 1 to 4 in the order
        // Purpose, Height, Spacing, Description.
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], CoachActivityTest.text(rows.getChildAt(i + 1), R.id.tvDrillDetailTitle));
            assertEquals(expected[i][1], CoachActivityTest.text(rows.getChildAt(i + 1), R.id.tvDrillDetailDescription));
        }
        detail.findViewById(R.id.tvSkillLevel).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
        // The stored link reaches the player unchanged as video_id; no id is cut out of it.
        assertEquals("https://youtu.be/wall123", video.getStringExtra("video_id"));

        // A free account gets the no-fill interstitial, so Up just closes the list.
        shadowOf(drills).clickMenuItem(android.R.id.home);
        assertTrue(drills.isFinishing());
    }

    @Test
    public void backBeforeTheDrillsLoadLeaves() {
        put("Drill", "d-side", CoachActivityTest.drill("Side skip", "side123"));
        // Built with create, start and resume but no setup() or idle(), so Back lands before the
        // drills query answers.
        DrillsActivity drills = Robolectric.buildActivity(DrillsActivity.class).create().start().resume().get();
        drills.onBackPressed();
        idle();
        assertTrue(drills.isFinishing());
    }
}
