/*
 * Tests the profile screen against seeded hurdlers and post documents. hurdler and post write the
 * data, open starts ProfileActivity for a profile_id and idles, row forces a layout and returns a
 * bound row (position 0 is the header, then posts newest first), and text, title, menuTitle and
 * next read back what the screen shows or launches. The tests cover header counts, ordering and
 * rating badges, own versus other profiles, follow and unfollow with notifications, unblocking,
 * deleting a post, likes and ratings, row state after recycling, video playback on scroll, and
 * scrolling during a reload.
 */
package com.lorrizo.hurdlex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.log.ProgressLogActivity;
import com.lorrizo.hurdlex.onboarding.OnboardingActivity;
import com.priteza.unlimited.profile.ProfileSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivityTest extends HurdlexTest {

    /** Seeds hurdlers/{id} as registration writes it, with the given follow arrays. */
    public static void hurdler(String id, String first, String userName, List<String> followers, List<String> following) {
        Map<String, Object> m = new HashMap<>();
        // Copies the document id into an id field alongside the profile data.
        m.put("id", id);
        m.put("firstName", first);
        m.put("lastName", "Hurdle");
        m.put("userName", userName);
        m.put("pattern", "Hurdler");
        // imageUrl and instagram are derived from the id and username, so "annh" gives the
        // instagram handle "annh_ig".
        m.put("imageUrl", "https://img.example/" + id + ".jpg");
        m.put("instagram", userName + "_ig");
        m.put("followers", new ArrayList<>(followers));
        m.put("following", new ArrayList<>(following));
        put("hurdlers", id, m);
    }

    /**
     * Seeds post/{id} for profileId; the rates varargs become rates_array_integers, and passing
     * none gives an empty list. postDate is the given number of seconds and is what orders the
     * rows.
     */
    static void post(String id, String profileId, long seconds, String caption, Long... rates) {
        Map<String, Object> m = new HashMap<>();
        m.put("profileId", profileId);
        m.put("imageUrl", "https://img.example/" + id + ".jpg");
        m.put("type", "photo");
        m.put("caption", caption);
        m.put("userName", "annh");
        m.put("postDate", new Timestamp(seconds, 0));
        m.put("rates_array_integers", new ArrayList<>(Arrays.asList(rates)));
        put("post", id, m);
    }

    public static ProfileActivity open(String profileId) {
        // The profile_id extra names whose profile the screen shows.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("profile_id", profileId);
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, i).setup().get();
        // Idles so the profile and post reads have landed before the caller inspects the list.
        idle();
        return a;
    }

    /** The list's rows, laid out: 0 is the header, then the posts. */
    public static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rvPosts);
        // Without a measure and layout the list binds no rows and the holder lookup returns null;
        // 20000 px of height leaves room for the header and the posts these tests look up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<DocumentSnapshot> notifications() {
        // Reads the whole notifications collection; the idle lets the get task complete, because
        // getResult throws on an unfinished task.
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection("notifications").get();
        idle();
        return t.getResult().getDocuments();
    }

    static void completePrefs() {
        // Fills name, username and photo URL in preferences; commit writes at once. With these
        // set, opening one's own profile shows no incomplete-profile dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE).edit()
                .putString(App.PREF_KEY_FIRSTNAME, "Me").putString(App.PREF_KEY_LASTNAME, "Hurdle")
                .putString(App.PREF_KEY_USERNAME, "meh").putString(App.PREF_KEY_PROFILE_PHOTO_URL, "https://img.example/me.jpg")
                .commit();
    }

    static String title(AlertDialog d) {
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String menuTitle(Activity a) {
        // The same menu_settings item is titled "SETTINGS" on one's own profile and "MORE" on
        // another's.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_settings).getTitle().toString();
    }

    static String next(Activity a) {
        // Pops the next launched intent and returns its target class name.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsHeaderPostsNewestFirstWithRatingsAndTheUsername() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        // Ann has two followers and three followees, which the header counts show.
        hurdler("ann", "Ann", "annh", Arrays.asList(me, "bo"), Arrays.asList("cy", "di", "ed"));
        post("p1", "ann", 1000, "Old start", 2L, 3L);
        post("p2", "ann", 2000, "New PB", 4L, 5L);
        // p3 belongs to bo, so Ann's post count is 2 and only p1 and p2 are listed.
        post("p3", "bo", 3000, "Not hers");

        ProfileActivity a = open("ann");
        // The toolbar title is the profile's username.
        assertEquals("annh", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        View header = row(a, 0);
        assertEquals("Ann Hurdle", text(header, R.id.profileFullname));
        assertEquals("Hurdler", text(header, R.id.profilePatternType));
        assertEquals("2", text(header, R.id.tvPostsCount));
        assertEquals("2", text(header, R.id.tvFollowersCount));
        assertEquals("3", text(header, R.id.tvFollowingCount));
        // p2 at 2000 seconds is newer than p1 at 1000, so it takes row 1.
        assertEquals("New PB", text(row(a, 1), R.id.message));
        // The badge text is the mean to two decimals: (4+5)/2 = 4.50 shows a trophy, while (2+3)/2
        // = 2.50 in row 2 shows a silver medal.
        assertEquals("🏆 4.50", text(row(a, 1), R.id.tvRating));
        assertEquals("Old start", text(row(a, 2), R.id.message));
        assertEquals("🥈 2.50", text(row(a, 2), R.id.tvRating));

        // A post row's avatar opens ProfileActivity for that post's author.
        row(a, 1).findViewById(R.id.profile_image).performClick();
        Intent author = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("ann", author.getStringExtra("profile_id"));
    }

    @Test
    public void ownIncompleteProfileOffersSettingsAndItsMenuOpensSettings() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        ProfileActivity a = open(me);

        // No completePrefs here, so one's own profile opens with the incomplete-profile dialog,
        // whose positive button leads to settings.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your profile is incomplete", title(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ProfileSettingsActivity.class.getName(), next(a));

        assertEquals("SETTINGS", menuTitle(a));
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        assertEquals(ProfileSettingsActivity.class.getName(), next(a));
    }

    @Test
    public void signedOutVisitorIsSentToOnboarding() {
        // No signUp, so there is no user: the screen launches onboarding and never sets the list
        // adapter.
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        ProfileActivity a = open("ann");
        assertEquals(OnboardingActivity.class.getName(), next(a));
        assertNull(((RecyclerView) a.findViewById(R.id.rvPosts)).getAdapter());
    }

    @Test
    public void followAddsBothIdsAndAFollowNotification() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        // Adds a device token to Ann's document so the follow notification can carry it.
        FirebaseFirestore.getInstance().collection("hurdlers").document("ann").update("token", "ann-device");
        ProfileActivity a = open("ann");

        TextView follow = row(a, 0).findViewById(R.id.btnFollow);
        assertEquals("FOLLOW", follow.getText().toString());
        follow.performClick();
        idle();
        assertEquals("FOLLOWING", follow.getText().toString());
        assertEquals(Arrays.asList("ann"), doc("hurdlers", me).get("following"));
        assertEquals(Arrays.asList(me), doc("hurdlers", "ann").get("followers"));
        List<DocumentSnapshot> notes = notifications();
        assertEquals(1, notes.size());
        assertEquals("follow", notes.get(0).getString("type"));
        assertEquals("ann", notes.get(0).getString("receiverId"));
        assertEquals("ann-device", notes.get(0).getString("receiverToken"));
        // The first recorded function call's payload carries the same token.
        assertEquals("ann-device", ((Map<?, ?>) FirebaseFunctions.CALLS.get(0).getValue()).get("token"));
    }

    @Test
    public void followedUserShowsFollowingAndYesUnfollows() {
        String me = signUp("me@track.example", "secret1");
        // The link already exists on both sides, so the button starts at FOLLOWING and a tap asks
        // for confirmation first.
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList("ann"));
        hurdler("ann", "Ann", "annh", Arrays.asList(me), Arrays.asList());
        ProfileActivity a = open("ann");

        TextView follow = row(a, 0).findViewById(R.id.btnFollow);
        assertEquals("FOLLOWING", follow.getText().toString());
        follow.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unfollow annh?", title(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FOLLOW", follow.getText().toString());
        // Unfollowing leaves empty arrays on both documents rather than removing the fields.
        assertEquals(new ArrayList<>(), doc("hurdlers", me).get("following"));
        assertEquals(new ArrayList<>(), doc("hurdlers", "ann").get("followers"));
    }

    @Test
    public void moreOptionsOpenTheirProgressAndTheirInstagram() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        ProfileActivity a = open("ann");

        // On another's profile the menu item opens a More Options bottom sheet instead of
        // settings.
        assertEquals("MORE", menuTitle(a));
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("More Options", ((TextView) sheet.findViewById(R.id.tv_bottom_sheet_heading)).getText().toString());
        // Unblock is hidden while Ann is not blocked.
        assertEquals(View.GONE, sheet.findViewById(R.id.btnUnblock).getVisibility());

        sheet.findViewById(R.id.btnProgress).performClick();
        Intent progress = shadowOf(a).getNextStartedActivity();
        assertEquals(ProgressLogActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("ann", progress.getStringExtra("userid"));

        sheet.findViewById(R.id.btnInstagram).performClick();
        Intent insta = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        // The link is the instagram field, "annh_ig", appended to the instagram address.
        assertEquals("http://instagram.com/annh_ig", insta.getDataString());
    }

    @Test
    public void unblockRemovesTheBlockAndLoadsTheProfile() {
        String me = signUp("me@track.example", "secret1");
        Map<String, Object> mine = new HashMap<>();
        mine.put("blocked", new ArrayList<>(Arrays.asList("ann", "bo")));
        put("hurdlers", me, mine);
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        // App.blocked is filled as well as the stored list; with Ann in it the screen does not
        // load her profile, so the adapter stays null.
        App.blocked.add("ann");
        ProfileActivity a = open("ann");
        assertNull(((RecyclerView) a.findViewById(R.id.rvPosts)).getAdapter());

        shadowOf(a).clickMenuItem(R.id.menu_settings);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        View unblock = sheet.findViewById(R.id.btnUnblock);
        assertEquals(View.VISIBLE, unblock.getVisibility());
        unblock.performClick();
        idle();
        // Unblocking removes only Ann from my stored list, keeping bo, and then loads her profile.
        assertEquals(Arrays.asList("bo"), doc("hurdlers", me).get("blocked"));
        assertEquals("Ann Hurdle", text(row(a, 0), R.id.profileFullname));
    }

    @Test
    public void ownPostCannotBeRatedAndDeletingItReloadsTheProfile() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        completePrefs();
        // The post has no rates.
        post("mine", me, 1000, "My run");
        ProfileActivity a = open(me);

        View postRow = row(a, 1);
        postRow.findViewById(R.id.ivRate_feed).performClick();
        // A null latest dialog shows both that one's own post can't be rated and that no
        // incomplete-profile dialog appeared.
        assertNull(ShadowDialog.getLatestDialog());
        View options = postRow.findViewById(R.id.ivEllipsis);
        assertEquals(View.VISIBLE, options.getVisibility());
        options.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this post?", title(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(doc("post", "mine"));
        // After the delete the profile reloads with only the header row left, and the count reads
        // 0.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rvPosts)).getAdapter().getItemCount());
        assertEquals("0", text(row(a, 0), R.id.tvPostsCount));
    }

    @Test
    public void likeAndRateFromAProfileRow() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        post("p1", "ann", 1000, "Flight", 5L);
        ProfileActivity a = open("ann");
        View postRow = row(a, 1);

        View like = postRow.findViewById(R.id.ivLike_feed);
        like.performClick();
        idle();
        // Liking writes both sides, my likes and the post's likes_array, adds one like
        // notification and disables the button.
        assertEquals(Arrays.asList("p1"), doc("hurdlers", me).get("likes"));
        assertEquals(Arrays.asList(me), doc("post", "p1").get("likes_array"));
        List<DocumentSnapshot> notes = notifications();
        assertEquals(1, notes.size());
        assertEquals("like", notes.get(0).getString("type"));
        assertFalse(like.isEnabled());

        // Another hurdler rates the post after this screen loaded it.
        FirebaseFirestore.getInstance().collection("post").document("p1")
                .update("rates_array", FieldValue.arrayUnion("bo"), "rates_array_integers", Arrays.asList(5L, 3L));
        View rate = postRow.findViewById(R.id.ivRate_feed);
        // The sheet is opened after another rater's update, so that rating has to survive the
        // write below.
        rate.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate annh's post", ((TextView) sheet.findViewById(R.id.tv_bottom_sheet_heading)).getText().toString());
        sheet.findViewById(R.id.btnRate4).performClick();
        idle();
        assertEquals(Arrays.asList("p1"), doc("hurdlers", me).get("ratings"));
        // Both bo's 3 and the new rate are kept, so the rate is appended to the stored arrays, not
        // to the copy loaded at open; it is stored as the double 4.0 while the seeded ones are
        // longs.
        assertEquals(Arrays.asList(5L, 3L, 4.0), doc("post", "p1").get("rates_array_integers"));
        assertEquals(Arrays.asList("bo", me), doc("post", "p1").get("rates_array"));
        assertFalse(rate.isEnabled());

        // A second rating by the same hurdler is not counted.
        rate.performClick();
        // performClick runs the listener even on a disabled view, so the sheet still opens and 5
        // is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate5).performClick();
        idle();
        // The list is unchanged after the second pick.
        assertEquals(Arrays.asList(5L, 3L, 4.0), doc("post", "p1").get("rates_array_integers"));
    }

    @Test
    public void rowsScrolledPastALikedAndRatedPostShowTheirOwnState() {
        String me = signUp("me@track.example", "secret1");
        Map<String, Object> mine = new HashMap<>();
        // Only p9 is marked as liked and rated for me.
        mine.put("likes", new ArrayList<>(Arrays.asList("p9")));
        mine.put("ratings", new ArrayList<>(Arrays.asList("p9")));
        put("hurdlers", me, mine);
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        // p1 to p9 get postDate 1 to 9 seconds, so "Run 9" is the newest and comes first.
        for (int i = 1; i <= 9; i++) post("p" + i, "ann", i, "Run " + i);
        ProfileActivity a = open("ann");

        RecyclerView rv = a.findViewById(R.id.rvPosts);
        // A 1200 px viewport shows only a few rows, so row views are recycled as the list scrolls.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1200);
        // Forty steps of 150 px scroll 6000 px down, checking every visible post row at each step;
        // the header has no like icon and is skipped.
        for (int step = 0; step < 40; step++, rv.scrollBy(0, 150)) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View postRow = rv.getChildAt(i);
                ImageView like = postRow.findViewById(R.id.ivLike_feed);
                if (like == null) continue;
                // Only the "Run 9" row may show the liked state (like disabled and tinted, rate
                // disabled); any other row reusing that view must be reset.
                boolean liked = text(postRow, R.id.message).equals("Run 9");
                assertEquals(!liked, like.isEnabled());
                assertEquals(liked, like.getColorFilter() != null);
                assertEquals(!liked, postRow.findViewById(R.id.ivRate_feed).isEnabled());
            }
        }
    }

    @Test
    public void scrollingPlaysTheVideoOfTheFirstWholeRow() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        post("v1", "ann", 2000, "Flight");
        // v1 is made a video after seeding; at 2000 seconds it is the newest, row 1.
        FirebaseFirestore.getInstance().collection("post").document("v1").update("type", "video");
        post("p2", "ann", 1000, "Start");
        ProfileActivity a = open("ann");

        RecyclerView rv = a.findViewById(R.id.rvPosts);
        // The viewport is as tall as the two post rows, so while the header is on top the first
        // post can't be wholly visible.
        int shown = row(a, 1).getHeight() + row(a, 2).getHeight();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(shown, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, shown);
        // The finger drags the header out of view, then lets go.
        long t = SystemClock.uptimeMillis();
        // Drags from the bottom edge to the top in ten moves of a tenth each, ends at y 0 and
        // lifts the finger.
        int y = shown - 1;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y - y * i / 10, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 0, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
        // Once the header is dragged away, the video row is the first whole row and its player is
        // set to play.
        assertTrue(((PostsViewHolder) rv.findViewHolderForAdapterPosition(1)).player.getPlayWhenReady());
    }

    @Test
    public void scrollingWhileTheProfileReloadsAfterADelete() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        completePrefs();
        for (int i = 1; i <= 5; i++) post("m" + i, me, 1000 * i, "Run " + i);
        ProfileActivity a = open(me);
        RecyclerView rv = a.findViewById(R.id.rvPosts);
        // Opens the options of the newest post, m5, and confirms the delete.
        row(a, 1).findViewById(R.id.ivEllipsis).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The posts are being fetched again when the user scrolls.
        while (!a.getPostsList().isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask();
        // Scrolls down and back while the list is empty during the reload, then idles so the fetch
        // completes.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 900);
        rv.scrollBy(0, 5000);
        rv.scrollBy(0, -5000);
        idle();
        // The header plus the four remaining posts make 5 items.
        assertEquals(5, rv.getAdapter().getItemCount());
    }
}
