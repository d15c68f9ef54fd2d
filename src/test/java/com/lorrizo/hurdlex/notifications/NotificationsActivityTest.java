/*
 * Tests NotificationsActivity, which lists the signed-in user's notifications and opens a profile
 * or a post when one is tapped. Tests seed the notifications collection through note, then open
 * the activity and idle so its read finishes. Row texts are read through row, which lays the list
 * out so that holders exist. The checks cover ordering by notificationDate, the text for each
 * type, skipping incomplete documents, and the empty text when signed out, empty or failing. They
 * also cover the intents from taps and the bell on the home screen.
 */
package com.lorrizo.hurdlex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseException;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.MainActivity;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.comments.AddCommentActivity;
import com.lorrizo.hurdlex.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificationsActivityTest extends HurdlexTest {

    // 5 March 2021 + days
    private static Map<String, Object> note(String receiver, String type, String sender, String message, int day) {
        // The sender id is the sender plus -id, and the post id and media URL come from day, so
        // rows can be told apart; a larger day gives a later notificationDate.
        Map<String, Object> n = new HashMap<>();
        n.put("receiverId", receiver);
        n.put("type", type);
        n.put("senderName", sender);
        n.put("senderId", sender + "-id");
        n.put("message", message);
        n.put("postId", "post-" + day);
        n.put("receiverToken", "tok");
        n.put("postMediaUrl", "https://media.example/" + day + ".mp4");
        // Date takes years since 1900 and a zero-based month; day is added to the day of month.
        n.put("notificationDate", new Timestamp(new Date(121, 2, 5 + day, 12, 0)));
        return n;
    }

    private static NotificationsActivity open() {
        // setup plus idle, so the query has finished by the time the test reads the list.
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String row(RecyclerView rv, int position, int id) {
        // Laying out at 480 by 2000 pixels binds holders for the visible rows; without it,
        // findViewHolderForAdapterPosition finds none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnNotificationsNewestFirstAndPullReloads() throws Exception {
        String uid = signUp("ann@track.example", "secret1");
        put("notifications", "n1", note(uid, "like", "Bob", "", 0));
        put("notifications", "n2", note(uid, "comment", "Cid", "Nice run", 1));
        put("notifications", "n3", note(uid, "rate", "Dee", "Dee rated your post 5", 2));
        put("notifications", "n4", note(uid, "follow", "Eve", "", 3));
        // This notification is for another receiver and must not appear, even though its day is
        // the latest.
        put("notifications", "other", note("someone-else", "like", "Zed", "", 9));

        NotificationsActivity activity = open();
        assertEquals("Notifications", activity.getTitle().toString());
        RecyclerView rv = activity.findViewById(R.id.rvNotifications);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Four own notifications, ordered by day from 3 down to 0: Eve, Dee, Cid, Bob.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Eve followed you", row(rv, 0, R.id.tvEventType));
        assertEquals("\uFE0FView their profile!", row(rv, 0, R.id.tvEventDescription));
        assertEquals("March 08, 2021", row(rv, 0, R.id.tvNotificationDate));
        assertEquals("Dee rated your post", row(rv, 1, R.id.tvEventType));
        assertEquals("Dee rated your post 5", row(rv, 1, R.id.tvEventDescription));
        assertEquals("Cid commented on your post", row(rv, 2, R.id.tvEventType));
        // A comment's message is shown in quotes, while a rate message is shown as stored.
        assertEquals("\"Nice run\"", row(rv, 2, R.id.tvEventDescription));
        assertEquals("Bob liked your post", row(rv, 3, R.id.tvEventType));
        assertEquals("\uD83D\uDD25\uFE0F", row(rv, 3, R.id.tvEventDescription));
        assertEquals(View.GONE, activity.findViewById(R.id.tvNotificationsEmpty).getVisibility());

        // a pull-down ends in the layout's refresh listener (its spinner animation never ends here)
        put("notifications", "n5", note(uid, "like", "Fay", "", 4));
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // standing in for a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.notificationsLayout))).onRefresh();
        idle();
        // The list is looked up again after the reload; it has five rows, with Fay's day-4
        // notification on top.
        rv = activity.findViewById(R.id.rvNotifications);
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Fay liked your post", row(rv, 0, R.id.tvEventType));
    }

    @Test
    public void aNotificationWithAMissingFieldIsSkipped() {
        String uid = signUp("ann@track.example", "secret1");
        Map<String, Object> broken = note(uid, "comment", "Cid", "Hi", 1);
        // Without senderName this document is left out, while the complete one is still listed.
        broken.remove("senderName");
        put("notifications", "n1", broken);
        put("notifications", "n2", note(uid, "like", "Bob", "", 0));

        RecyclerView rv = open().findViewById(R.id.rvNotifications);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Bob liked your post", row(rv, 0, R.id.tvEventType));
    }

    @Test
    public void signedOutWithoutNotificationsOrOfflineShowsTheEmptyText() {
        NotificationsActivity activity = open();
        // Three cases each show the empty text and hide the list: signed out, signed in with no
        // notifications, and signed in with a stored notification but failing reads.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNotificationsEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvNotifications).getVisibility());

        String uid = signUp("ann@track.example", "secret1");
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNotificationsEmpty).getVisibility());

        put("notifications", "n1", note(uid, "like", "Bob", "", 0));
        FirebaseFirestore.readFailure = new FirebaseException("UNAVAILABLE: offline");
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNotificationsEmpty).getVisibility());
    }

    @Test
    public void tapOpensTheSendersProfileForAFollowAndThePostOtherwise() {
        String uid = signUp("ann@track.example", "secret1");
        put("notifications", "n1", note(uid, "like", "Bob", "", 0));
        put("notifications", "n2", note(uid, "follow", "Eve", "", 3));
        // Putting post-0 in App.likes makes the post intent's hasLikedPost true.
        App.likes.add("post-0");

        NotificationsActivity activity = open();
        RecyclerView rv = activity.findViewById(R.id.rvNotifications);
        // Called only to lay the list out so the holders below exist; position 0 is Eve's follow,
        // the newest.
        row(rv, 0, R.id.tvEventType);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Eve-id", profile.getStringExtra("profile_id"));

        // Position 1 is Bob's like. Its intent carries the own uid as receiver and hasRatedPost
        // false, read against a default of true so the extra must really be set.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("post-0", post.getStringExtra("post_id"));
        assertEquals(uid, post.getStringExtra("receiver_id"));
        assertEquals("https://media.example/0.mp4", post.getStringExtra("post_media_url"));
        assertTrue(post.getBooleanExtra("hasLikedPost", false));
        assertEquals(false, post.getBooleanExtra("hasRatedPost", true));
    }

    @Test
    public void theBellOnHomeOpensNotifications() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Clicking the bell menu item must start NotificationsActivity.
        shadowOf(main).clickMenuItem(R.id.menu_notifications);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
    }
}
