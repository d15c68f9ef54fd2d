/*
 * Drives the home feed of MainActivity through Robolectric against seeded Firestore documents. It
 * checks ordering, the top strip, blocking, pull-to-refresh, video playback, likes, ratings,
 * reporting and deletion. Each test seeds collections with put and post, then opens the activity
 * with open, which idles so the loads finish. It then finds rows through row, which lays the
 * RecyclerView out first because holders exist only for laid-out positions. Position 0 of the feed
 * is the strip, so captions and post rows start at 1. Dialog flows go through confirm, which
 * presses the latest dialog's positive button and idles before the next step reads results.
 */
package com.lorrizo.hurdlex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseException;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.android.gms.tasks.Task;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.MainActivity;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Post;
import com.lorrizo.hurdlex.profile.PostsViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragmentTest extends HurdlexTest {

    /** A photo post with the fields the app writes; seconds orders the posts. */
    public static Map<String, Object> post(String author, String caption, long seconds, Number... ratings) {
        // The author name fills both userName and profileId, and seconds sets both the postDate
        // and the image URL, so posts with different seconds differ in order and in media.
        Map<String, Object> p = user(author, "profileId", author, "firstName", "A", "lastName", "Lee",
                "profileImageUrl", "https://media.example/" + author + ".jpg", "caption", caption, "type", "photo",
                "imageUrl", "https://media.example/" + seconds + ".jpg", "postDate", new Timestamp(seconds, 0),
                "likes_array", new ArrayList<>());
        // Arrays.asList is fixed-size, so the ratings are copied into an ArrayList that later code
        // can append to; with no ratings the list is empty rather than absent.
        p.put("rates_array_integers", new ArrayList<>(Arrays.asList(ratings)));
        return p;
    }

    /**
     * Builds a map from userName plus alternating key and value arguments, e.g. user("me",
     * "likes", list) gives userName=me and likes=list. An odd count of extras throws
     * ArrayIndexOutOfBoundsException on the missing value, and a non-String key throws
     * ClassCastException. A repeated key, including userName, keeps its last value.
     */
    public static Map<String, Object> user(String userName, Object... keyValues) {
        Map<String, Object> u = new HashMap<>();
        u.put("userName", userName);
        for (int i = 0; i < keyValues.length; i += 2) u.put((String) keyValues[i], keyValues[i + 1]);
        return u;
    }

    /** The documents of a collection whose field has the value. */
    public static List<Map<String, Object>> where(String collection, String field, Object value) {
        // The task is read after idle lets pending work run, so getResult sees the finished query;
        // no match gives an empty list.
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get();
        idle();
        List<Map<String, Object>> found = new ArrayList<>();
        for (DocumentSnapshot d : t.getResult()) found.add(d.getData());
        return found;
    }

    public static String title(AlertDialog d) {
        // Reads the title view from AppCompat's alert layout; tests call it on the dialog that
        // confirm returns, after its button was pressed.
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static MainActivity open() {
        // setup runs create, start and resume, and idle then lets the feed's reads finish before
        // tests look at rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The view of a list's row at a position, after laying the list out. */
    private static <T extends View> T row(RecyclerView rv, int position, int id) {
        // Measuring and laying out at 480 by 5000 pixels makes the RecyclerView bind holders for
        // the rows that fit. Without it, findViewHolderForAdapterPosition finds no holder and the
        // next line throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 5000);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 returns the whole row view, for clicks on the row itself. The cast to T is
        // unchecked, so a wrong type fails at the caller.
        return id == 0 ? (T) item : item.findViewById(id);
    }

    /** Position 0 of the feed is the top strip. */
    private static <T extends View> T row(MainActivity activity, int position, int id) {
        return row((RecyclerView) activity.findViewById(R.id.rvPosts), position, id);
    }

    private static List<String> captions(MainActivity activity) {
        List<String> captions = new ArrayList<>();
        // Starting at 1 skips the strip, so a feed with no posts gives an empty list; the row
        // count is read from the adapter on each pass.
        for (int i = 1; i < ((RecyclerView) activity.findViewById(R.id.rvPosts)).getAdapter().getItemCount(); i++) {
            captions.add(((TextView) row(activity, i, R.id.message)).getText().toString());
        }
        return captions;
    }

    private static AlertDialog confirm() {
        // Takes whichever dialog was shown last, so each call answers the dialog the previous step
        // opened; idle then lets the resulting writes and reloads finish.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void feedIsNewestFirstWithTopRatedPhotosAboveAndBlockedLeftOutAndPullReloads() {
        String me = signUp("me@track.example", "secret1");
        // The user blocks the author bob and the post id hidden, and already likes top. So bob's
        // post and post hidden must both be absent, and opening top must report it liked.
        put("hurdlers", me, user("me", "blocked", Arrays.asList("bob", "hidden"), "likes", Arrays.asList("top")));
        put("post", "old", post("ann", "Old start", 1000));
        // top averages (5+4+5)/3 = 4.67 over three ratings, and fair averages 5.0 over two. The
        // strip holds only top, so fair stays out of it despite its higher average.
        put("post", "top", post("ann", "Clean hurdles", 2000, 5, 4, 5));
        put("post", "fair", post("ann", "Two ratings", 2500, 5, 5));
        put("post", "new", post("ann", "New block", 3000));
        put("post", "bobs", post("bob", "Bob's run", 4000));
        put("post", "hidden", post("ann", "Reported", 5000));

        MainActivity activity = open();
        // Rows follow postDate descending: 3000, 2500, 2000, 1000. Bob's 4000 and hidden's 5000
        // are dropped.
        assertEquals(Arrays.asList("New block", "Two ratings", "Clean hurdles", "Old start"), captions(activity));
        RecyclerView strip = row(activity, 0, R.id.rvTopWavers);
        assertEquals(1, strip.getAdapter().getItemCount());
        // The average shows in the tvAnimalName view with two decimals: 14/3 gives 4.67.
        assertEquals("4.67", ((TextView) row(strip, 0, R.id.tvAnimalName)).getText().toString());

        // Clicking the strip item starts an activity carrying the Post and whether it is in the
        // user's likes.
        row(strip, 0, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("top", ((Post) next.getSerializableExtra("post")).getId());
        assertEquals(true, next.getBooleanExtra("hasLikedPost", false));
        // Feed row 2 is Two ratings, because row 0 is the strip and row 1 is New block.
        row(activity, 2, R.id.ivComment).performClick();
        assertEquals("Two ratings", ((Post) shadowOf(activity).getNextStartedActivity().getSerializableExtra("post")).getCaption());

        // A post written after loading appears only once the pull-to-refresh below reloads the
        // feed.
        put("post", "fresh", post("ann", "Fresh rep", 6000));
        ViewGroup swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The finger moves from y 10 down to 1500 in steps of 100, well past the pull distance a
        // refresh needs, then lifts.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1500; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 100, 1500, 0));
        // Robolectric draws no frames, so the spinner's animation is ended as a frame would end it.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
            }
        }
        // idle lets the refresh read finish; the post at 6000 seconds, now the newest, must then
        // lead the list.
        idle();
        assertEquals("Fresh rep", captions(activity).get(0));
    }

    /** A finger drags the list up by dy, past the touch slop, and lifts without a fling. */
    private static void dragUp(View v, int dy) {
        // The first move goes one pixel past the touch slop so the RecyclerView starts dragging,
        // e.g. with a slop of 16 it moves from 1000 to 983. The second move then scrolls by
        // exactly dy.
        int y = 1000 - ViewConfiguration.get(v.getContext()).getScaledTouchSlop() - 1;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        // Repeating the last position after a gap and lifting there gives the lift no recent
        // motion, so it is not read as a fling and the list rests at the dragged offset.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 510, MotionEvent.ACTION_UP, 100, y - dy, 0));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void scrollingAVideoPostToTheTopPlaysThatVideo() {
        // Five photo posts are older than both clips, so the feed reads strip, New clip, Older
        // clip, then Run 5 down to Run 1.
        for (int i = 1; i <= 5; i++) put("post", "p" + i, post("ann", "Run " + i, 1000 * i));
        Map<String, Object> older = post("ann", "Older clip", 7000);
        older.put("type", "video");
        put("post", "older", older);
        Map<String, Object> newest = post("ann", "New clip", 8000);
        newest.put("type", "video");
        put("post", "newest", newest);

        RecyclerView rv = open().findViewById(R.id.rvPosts);
        // Half of the newest clip scrolls away, so the older clip is the first whole row.
        dragUp(rv, rv.findViewHolderForAdapterPosition(2).itemView.getTop() / 2);
        // After the drag, the older clip plays and the half-hidden newest clip does not; both are
        // read from the PostsViewHolder player.
        assertEquals(true, ((PostsViewHolder) rv.findViewHolderForAdapterPosition(2)).player.getPlayWhenReady());
        assertEquals(false, ((PostsViewHolder) rv.findViewHolderForAdapterPosition(1)).player.getPlayWhenReady());
    }

    @Test
    public void scrollingWhileTheFeedReloadsKeepsItsRows() {
        for (int i = 1; i <= 4; i++) put("post", "p" + i, post("ann", "Run " + i, 1000 * i));
        MainActivity activity = open();
        // Starts a reload and drags 1200 pixels before idle lets it finish, so the scroll happens
        // mid-reload; all four rows must still be there and in order.
        MainActivity.navigateToHomeAndRefresh();
        dragUp(activity.findViewById(R.id.rvPosts), 1200);
        idle();
        assertEquals(Arrays.asList("Run 4", "Run 3", "Run 2", "Run 1"), captions(activity));
    }

    @Test
    public void aFailedReadStopsTheSpinner() {
        // With readFailure set, the feed's reads fail; the spinner must be off both for a
        // signed-out open and, after sign-up, for a signed-in one.
        FirebaseFirestore.readFailure = new FirebaseException("UNAVAILABLE: offline");
        SwipeRefreshLayout swipe = open().findViewById(R.id.swipeRefreshLayout);
        assertEquals(false, swipe.isRefreshing());

        signUp("me@track.example", "secret1");
        swipe = open().findViewById(R.id.swipeRefreshLayout);
        assertEquals(false, swipe.isRefreshing());
    }

    @Test
    public void likeStoresBothIdsNotifiesTheAuthorAndFillsTheIcon() {
        String me = signUp("me@track.example", "secret1");
        put("hurdlers", me, user("me"));
        // ann's record carries the device token that the like notification must be sent to.
        put("hurdlers", "ann", user("ann", "token", "ann-device"));
        put("post", "p1", post("ann", "Clean hurdles", 2000));

        MainActivity activity = open();
        ImageView like = row(activity, 1, R.id.ivLike_feed);
        // After the click and idle, the post id is in the user's likes and the user id in the
        // post's likes_array. One like notification names the sender, and one function call
        // carries ann's token.
        like.performClick();
        idle();
        assertEquals(Arrays.asList("p1"), doc("hurdlers", me).get("likes"));
        assertEquals(Arrays.asList(me), doc("post", "p1").get("likes_array"));
        assertEquals(me, where("notifications", "type", "like").get(0).get("senderId"));
        assertEquals(1, where("notifications", "type", "like").size());
        assertEquals(1, FirebaseFunctions.CALLS.size());
        assertEquals("ann-device", ((Map<?, ?>) FirebaseFunctions.CALLS.get(0).getValue()).get("token"));
        // The icon is tinted with the fave colour in SRC_IN mode and left disabled.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.fave), PorterDuff.Mode.SRC_IN),
                like.getColorFilter());
        assertFalse(like.isEnabled());
    }

    @Test
    public void ratingFromTheSheetIsStoredAndNotified() {
        String me = signUp("me@track.example", "secret1");
        put("hurdlers", me, user("me"));
        put("post", "p1", post("ann", "Clean hurdles", 2000, 5));

        MainActivity activity = open();
        // Someone else rates it after the feed loaded.
        FirebaseFirestore.getInstance().collection("post").document("p1").update("rates_array_integers", Arrays.asList(5, 3));
        row(activity, 1, R.id.ivRate_feed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate4).performClick();
        idle();
        // The new rating is appended to the post's current array, not the one loaded with the
        // feed, giving 5, 3 and then 4. Stored ints read back as Long and the new rating as the
        // double 4.0.
        assertEquals(Arrays.asList(5L, 3L, 4.0), doc("post", "p1").get("rates_array_integers"));
        assertEquals(Arrays.asList(me), doc("post", "p1").get("rates_array"));
        assertEquals(Arrays.asList("p1"), doc("hurdlers", me).get("ratings"));
        // The rate notification's message is the rating as a decimal over 5.
        assertEquals("4.0/5", where("notifications", "type", "rate").get(0).get("message"));

        // A second tap on the rate icon opens no new sheet, so the latest dialog is not showing.
        row(activity, 1, R.id.ivRate_feed).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportingAPostAndBlockingAUserTakeThemOutOfTheFeed() {
        String me = signUp("me@track.example", "secret1");
        put("hurdlers", me, user("me"));
        put("post", "p1", post("ann", "Rude post", 3000));
        put("post", "p2", post("bob", "Bob's run", 2000));

        MainActivity activity = open();
        // Row 1 is ann's newer post. Reporting leads through Report Post and then Content Blocked,
        // after which only bob's post is left.
        row(activity, 1, R.id.ivMoreOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReportPost).performClick();
        assertEquals("Report Post", title(confirm()));
        assertEquals("Content Blocked", title(confirm()));
        assertEquals(Arrays.asList("Bob's run"), captions(activity));

        // Row 1 is now bob's post. Blocking asks Block User and then one more confirmation, after
        // which the feed is empty.
        row(activity, 1, R.id.ivMoreOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBlockUser).performClick();
        assertEquals("Block User", title(confirm()));
        confirm();
        assertEquals(new ArrayList<>(), captions(activity));
        assertEquals(Arrays.asList("p1", "bob"), doc("hurdlers", me).get("blocked"));
    }

    @Test
    public void afterAReportEachRowShowsItsOwnPostsLikeRateAndDeleteState() {
        String me = signUp("me@track.example", "secret1");
        // The user likes and has rated p0, so before the report p0's row is drawn in its liked and
        // rated state.
        put("hurdlers", me, user("me", "likes", Arrays.asList("p0"), "ratings", Arrays.asList("p0")));
        put("post", "p0", post("ann", "Liked and rated", 3000));
        put("post", "mine", post(me, "My run", 2000));
        put("post", "p2", post("bob", "Bob's run", 1000));

        MainActivity activity = open();
        row(activity, 1, R.id.ivMoreOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReportPost).performClick();
        // The two confirms answer the report and then the content-blocked dialog, leaving mine at
        // row 1 and bob's post at row 2.
        confirm();
        confirm();
        // The rows are bound again, each to a holder that showed another post.
        ImageView like = row(activity, 1, R.id.ivLike_feed);
        ImageView rate = row(activity, 1, R.id.ivRate_feed);
        // mine was never liked or rated, so its icons must be enabled and untinted even though its
        // holder last showed p0. Only the own post shows the ellipsis.
        assertTrue(like.isEnabled() && rate.isEnabled());
        assertNull(like.getColorFilter());
        assertNull(rate.getColorFilter());
        assertEquals(View.VISIBLE, row(activity, 1, R.id.ivEllipsis).getVisibility());
        assertEquals(View.GONE, row(activity, 2, R.id.ivEllipsis).getVisibility());
    }

    @Test
    public void onlyOwnPostsOfferDeleteWhichConfirmsThenReloads() {
        String me = signUp("me@track.example", "secret1");
        put("hurdlers", me, user("me"));
        put("post", "mine", post(me, "My run", 3000));
        put("post", "p2", post("ann", "Ann's run", 2000));

        MainActivity activity = open();
        // Row 1 is the own post, which is newer at 3000 seconds, and row 2 is ann's; only row 1
        // offers delete.
        assertEquals(View.GONE, row(activity, 2, R.id.ivEllipsis).getVisibility());
        row(activity, 1, R.id.ivEllipsis).performClick();
        // Confirming removes the document, so doc returns null, and the reloaded feed holds only
        // ann's post.
        assertEquals("Delete this post?", title(confirm()));
        assertNull(doc("post", "mine"));
        assertEquals(Arrays.asList("Ann's run"), captions(activity));
    }
}
