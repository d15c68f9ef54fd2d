/*
 * Checks that the saved-posts screen is gated on the account value stored in preferences. At 1 it
 * shows a Feature Locked dialog, adds no fragment to the content container and offers an upgrade;
 * at 2 it lists the liked posts that exist, and each row opens the comment screen for its post.
 */
package com.lorrizo.hurdlex.providers.fav.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.comments.AddCommentActivity;
import com.lorrizo.hurdlex.subscriptions.UpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SavedActivityTest extends HurdlexTest {

    /** Stores the account value as the upgrade screen does after a purchase. */
    private static void accountValue(int value) {
        // Mode 0 is MODE_PRIVATE, the same file the screen reads through App.PREF_LOCATION.
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREF_LOCATION, 0).edit()
                .putInt(App.PREF_KEY_ACCOUNT_VALUE, value).commit();
    }

    @Test
    public void belowProTheLockedDialogOffersTheUpgrade() {
        accountValue(1);
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
        // The locked dialog is a framework android.app.AlertDialog, so Robolectric's
        // ShadowAlertDialog finds it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Feature Locked", ((TextView) dialog.findViewById(R.id.tvUpsellDialogTitle)).getText().toString());
        // While locked, no fragment is placed in the content container.
        assertNull(saved.getSupportFragmentManager().findFragmentById(R.id.contentContainer));

        dialog.findViewById(R.id.btnUpgrade).performClick();
        // The upgrade button launches UpgradeActivity.
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atProLikedPostsAreListedAndOpenTheirDetail() {
        String uid = signUp("ann@track.example", "secret1");
        Map<String, Object> user = new HashMap<>();
        // "gone" has no post document, so the single listed row shows that missing posts are
        // skipped.
        user.put("likes", Arrays.asList("p1", "gone"));
        put("hurdlers", uid, user);
        Map<String, Object> post = new HashMap<>();
        post.put("caption", "Clean trail leg");
        put("post", "p1", post);
        // Value 2 is the level the test name calls pro.
        accountValue(2);

        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
        idle();
        // At this value the locked dialog is never shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The empty-list text is hidden once a row exists.
        assertEquals(View.GONE, saved.findViewById(R.id.tvFavEmpty).getVisibility());
        LinearLayout list = saved.findViewById(R.id.llFav);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Clean trail leg", ((TextView) row.findViewById(R.id.tvFavCaption)).getText().toString());

        row.performClick();
        Intent next = shadowOf(saved).getNextStartedActivity();
        assertEquals(AddCommentActivity.class.getName(), next.getComponent().getClassName());
        // A row passes its post id to the comment screen as post_id.
        assertEquals("p1", next.getStringExtra("post_id"));
    }
}
