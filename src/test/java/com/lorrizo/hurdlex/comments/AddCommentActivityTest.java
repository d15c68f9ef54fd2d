/*
 * Tests the post detail screen against posts, comments and hurdlers put into Firestore, using
 * helpers shared with HomeFragmentTest. The screen is opened either by a post_id string or by a
 * Post object. Tests sign up when a user is needed and tap like, rate or post-comment. They then
 * check the stored documents, the notification documents, the FirebaseFunctions.CALLS list and the
 * views. Signed-out, own-post and empty-comment cases check for a dialog, no dialog or a toast.
 */
package com.lorrizo.hurdlex.comments;

import static com.lorrizo.hurdlex.main.HomeFragmentTest.post;
import static com.lorrizo.hurdlex.main.HomeFragmentTest.title;
import static com.lorrizo.hurdlex.main.HomeFragmentTest.user;
import static com.lorrizo.hurdlex.main.HomeFragmentTest.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class AddCommentActivityTest extends HurdlexTest {

    /**
     * The extra key decides how the post is passed: "post_id" carries a document id, "post" a Post
     * object. idle() lets loading finish before callers read views.
     */
    private static AddCommentActivity open(String extra, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class).putExtra(extra, value);
        AddCommentActivity activity = Robolectric.buildActivity(AddCommentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(AddCommentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Seeds p1 by ann with two likers and three raters. The trailing 5, 4, 5 come back as stored
     * ratings in the rate test, and their mean, 14 / 3, is the 4.67 shown.
     */
    private static void seedPost() {
        Map<String, Object> p = post("ann", "Clean hurdles", 2000, 5, 4, 5);
        p.put("likes_array", Arrays.asList("bob", "cid"));
        p.put("rates_array", Arrays.asList("bob", "cid", "dee"));
        put("post", "p1", p);
    }

    @Test
    public void detailShowsStatsAverageAndComments() {
        seedPost();
        // Only c1 points at p1; c2 points at another post and must be left out, so the list has
        // one row.
        put("comments", "c1", user("bob", "postId", "p1", "profileId", "bob", "text", "Great trail leg", "profileImageUrl", ""));
        put("comments", "c2", user("cid", "postId", "other", "profileId", "cid", "text", "Elsewhere", "profileImageUrl", ""));

        AddCommentActivity activity = open("post_id", "p1");
        assertEquals("ann's post", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Clean hurdles", text(activity, R.id.tvCaption));
        // The counts match the sizes of likes_array (two) and rates_array (three).
        assertEquals("2 Likes   3 Ratings", text(activity, R.id.tvStats));
        // The escape is one character written as a surrogate pair, followed by 14 / 3 rounded to
        // two places.
        assertEquals("\uD83D\uDC8E 4.67", text(activity, R.id.tvAverageRating));
        assertEquals(View.GONE, activity.findViewById(R.id.vvVideo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoComments).getVisibility());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvComments)).getAdapter().getItemCount());
    }

    @Test
    public void postWithoutCommentsShowsTheEmptyText() {
        // No likes_array or rates_array is set on this post, and the screen shows 0 for both.
        put("post", "p1", post("ann", "Clean hurdles", 2000));
        Post p = new Post();
        // Only the id is set on the Post handed over.
        p.setId("p1");
        AddCommentActivity activity = open("post", p);
        assertEquals("0 Likes   0 Ratings", text(activity, R.id.tvStats));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoComments).getVisibility());
    }

    @Test
    public void videoPostOpenedByIdPlaysAndAMissingPostClosesCleanly() {
        Map<String, Object> video = post("ann", "Trail leg", 2000);
        // A type of "video" must make vvVideo visible with a player attached.
        video.put("type", "video");
        put("post", "v1", video);
        AddCommentActivity activity = open("post_id", "v1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vvVideo).getVisibility());
        assertNotNull(((PlayerView) activity.findViewById(R.id.vvVideo)).getPlayer());

        // No post is stored under "gone". The test passes if setup, idle and the full
        // pause-stop-destroy run throw nothing.
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class).putExtra("post_id", "gone");
        ActivityController<AddCommentActivity> c = Robolectric.buildActivity(AddCommentActivity.class, gone).setup();
        idle();
        c.pause().stop().destroy();
    }

    @Test
    public void likeStoresBothIdsAndFillsTheIconButSignedOutAsksForAnAccount() {
        String me = signUp("me@track.example", "secret1");
        put("hurdlers", me, user("me"));
        // ann's hurdler document carries a token, and the single recorded functions call must
        // carry that same token.
        put("hurdlers", "ann", user("ann", "token", "ann-device"));
        seedPost();

        AddCommentActivity activity = open("post_id", "p1");
        ImageView like = activity.findViewById(R.id.ivLike);
        like.performClick();
        idle();
        // Liking adds p1 to the user's likes and appends the user's id after bob and cid in the
        // post's likes_array.
        assertEquals(Arrays.asList("p1"), doc("hurdlers", me).get("likes"));
        assertEquals(Arrays.asList("bob", "cid", me), doc("post", "p1").get("likes_array"));
        // PorterDuffColorFilter equality compares color and mode, so this checks the icon is
        // tinted with the fave color in SRC_IN mode.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.fave), PorterDuff.Mode.SRC_IN),
                like.getColorFilter());
        assertFalse(like.isEnabled());
        assertEquals(1, FirebaseFunctions.CALLS.size());
        assertEquals("ann-device", ((Map<?, ?>) FirebaseFunctions.CALLS.get(0).getValue()).get("token"));

        // performClick calls the click listener even on a disabled view, so the signed-out branch
        // is reached although the icon was disabled above.
        FirebaseAuth.getInstance().signOut();
        like.performClick();
        assertEquals("Account Required", title((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void ratingIsStoredButOwnPostOpensNoSheet() {
        String me = signUp("me@track.example", "secret1");
        put("hurdlers", me, user("me"));
        seedPost();
        put("post", "mine", post(me, "My run", 3000));

        // The post "mine" has the signed-up user as its owner, and tapping rate on it must show no
        // dialog at all.
        open("post_id", "mine").findViewById(R.id.ivRate).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The post handed over was loaded before two of its ratings were given.
        Post stale = new Post();
        stale.setId("p1");
        stale.setProfile("ann");
        // stale holds one rating, 5, while the stored post holds 5, 4, 5. The result 5L, 4L, 5L,
        // 5.0 shows the new rating went onto the stored list, and arrived as a double.
        stale.setRatings(new ArrayList<>(Arrays.asList(5L)));
        ImageView rate = open("post", stale).findViewById(R.id.ivRate);
        rate.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate5).performClick();
        idle();
        assertEquals(Arrays.asList(5L, 4L, 5L, 5.0), doc("post", "p1").get("rates_array_integers"));
        assertEquals(Arrays.asList("p1"), doc("hurdlers", me).get("ratings"));
        // Exactly one rate notification is written and one functions call is made.
        assertEquals(1, where("notifications", "type", "rate").size());
        assertEquals(1, FirebaseFunctions.CALLS.size());
        assertFalse(rate.isEnabled());
    }

    @Test
    public void commentIsListedAndNotifiesTheOwnerButAnEmptyOneIsRefused() {
        String me = signUp("me@track.example", "secret1");
        put("hurdlers", me, user("me"));
        put("hurdlers", "ann", user("ann", "token", "ann-device"));
        seedPost();

        AddCommentActivity activity = open("post_id", "p1");
        EditText field = activity.findViewById(R.id.etComment);
        field.setText("Lead leg looks fast");
        // Posting must store the comment with the signed-in id as profileId and a Timestamp as
        // commentDate, and show it as the list's one row. It must also write a comment
        // notification to ann and set her hasNotifications flag.
        activity.findViewById(R.id.btnPostComment).performClick();
        idle();
        assertEquals(me, where("comments", "text", "Lead leg looks fast").get(0).get("profileId"));
        assertTrue(where("comments", "text", "Lead leg looks fast").get(0).get("commentDate") instanceof Timestamp);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvComments)).getAdapter().getItemCount());
        assertEquals("ann", where("notifications", "type", "comment").get(0).get("receiverId"));
        assertEquals(true, doc("hurdlers", "ann").get("hasNotifications"));
        // The recorded value is the map that was sent: the comment text as body and ann's token.
        Map<?, ?> push = (Map<?, ?>) FirebaseFunctions.CALLS.get(0).getValue();
        assertEquals("Lead leg looks fast", push.get("body"));
        assertEquals("ann-device", push.get("token"));
        // The field is cleared after a successful post, so the next click submits empty text and
        // only a toast appears.
        assertEquals("", field.getText().toString());

        activity.findViewById(R.id.btnPostComment).performClick();
        assertEquals("You didn't even say anything....", ShadowToast.getTextOfLatestToast());
    }
}
