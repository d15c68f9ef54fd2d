/*
 * Runs one component at a time inside a bare AppCompatActivity host that is built fresh before
 * every test, driving each one the way a caller would. Adapters are wrapped in a RecyclerView or
 * ListView and placed with show(), which calls idle() before any rows are read. The remaining
 * tests drive a dialog, a menu, touch events or a full AddEventActivity. They then check the
 * views, the next started intent, or the events collection read back from Firestore.
 */
package com.lorrizo.hurdlex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.lorrizo.hurdlex.comments.Comment;
import com.lorrizo.hurdlex.comments.CommentsActivity;
import com.lorrizo.hurdlex.comments.CommentsAdapter;
import com.lorrizo.hurdlex.drawer.NavItem;
import com.lorrizo.hurdlex.drawer.SimpleMenu;
import com.lorrizo.hurdlex.log.AddBrushSessionDialogFragment;
import com.lorrizo.hurdlex.log.AddEventActivity;
import com.lorrizo.hurdlex.main.RatingBottomSheet;
import com.lorrizo.hurdlex.providers.flickr.FlickrItem;
import com.lorrizo.hurdlex.providers.flickr.ImageAdapter;
import com.lorrizo.hurdlex.providers.tumblr.ui.TumblrPagerActivity;
import com.lorrizo.hurdlex.subscriptions.IAPAdapter;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The parts no screen of the app starts, each used once the way a caller would. */
public class PartsTest extends HurdlexTest {

    /**
     * Replaced by startHost before every test, so no content view or fragment carries over from
     * one test to the next.
     */
    private AppCompatActivity host;

    @Before
    public void startHost() {
        // setup() takes the activity through create, start and resume, so setContentView and
        // fragment dialogs can be used on it at once.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Returns its argument with its own type so callers can chain on it. idle() runs after the
     * content is set, so reads such as getChildAt(0) come after that step.
     */
    private <V extends View> V show(V content) {
        host.setContentView(content);
        idle();
        return content;
    }

    /**
     * A RecyclerView without a layout manager lays out no children and getChildAt would return
     * null, so a vertical LinearLayoutManager is set before the adapter.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        return show(list);
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at that lookup.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void flickrThumbnailOpensThePagerAtThatImage() {
        Robolectric.setupContentProvider(PicassoProvider.class); // the system starts it before the app
        ArrayList<FlickrItem> items = new ArrayList<>();
        // Three items with the file URLs t1, t2 and t3, so the clicked thumbnail at index 1 is the
        // second of three.
        for (int i = 1; i <= 3; i++) items.add(new FlickrItem("file:///t" + i));
        // A one-element array, because a lambda may only capture effectively final locals and
        // cannot increment a plain int.
        int[] moreRequests = {0};
        RecyclerView grid = list(new ImageAdapter(host, items, () -> moreRequests[0]++));
        // Binding the three-item grid must call the adapter's third constructor argument exactly
        // once; zero calls or a second call fails here.
        assertEquals(1, moreRequests[0]);

        // Clicking position 1 starts the next activity. Its intent is fed to a real
        // TumblrPagerActivity, so the asserts check what the pager receives: all 3 items, opened
        // at index 1.
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        ViewPager pages = Robolectric.buildActivity(TumblrPagerActivity.class, next).setup().get().findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void commentRowsShowNameTextAndThreadLines() {
        Comment reply = new Comment();
        reply.username = "ann";
        // The text holds bold tags and an img tag, but the row must show plain "Nice trail leg",
        // with no markup and no visible text for the image.
        reply.text = "<b>Nice</b> trail leg<img src=\"x.png\">";
        // A linesCount of 2 must give lineView exactly two child views.
        reply.linesCount = 2;
        ListView list = new ListView(host);
        // Built with CommentsActivity.WORDPRESS_REST as the third argument; with that value and no
        // image set on the comment, the profile photo must be GONE.
        list.setAdapter(new CommentsAdapter(host, Collections.singletonList(reply), CommentsActivity.WORDPRESS_REST));
        View row = show(list).getChildAt(0);
        assertEquals("ann", text(row, R.id.tvUsername));
        assertEquals("Nice trail leg", text(row, R.id.tvComment));
        assertEquals(View.GONE, row.findViewById(R.id.ivProfilePhoto).getVisibility());
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.lineView)).getChildCount());
    }

    @Test
    public void productRowsShowTitleDescriptionAndPrice() throws Exception {
        // SkuDetails is built from its JSON string, and its constructor throws JSONException on
        // bad input; hence the throws clause.
        SkuDetails pro = new SkuDetails("{\"productId\":\"pro\",\"type\":\"subs\",\"title\":\"Pro\","
                + "\"description\":\"Saved items\",\"price\":\"$4.99\"}");
        // singletonList is immutable, so it is copied into an ArrayList before being handed to the
        // adapter.
        View row = list(new IAPAdapter(new ArrayList<>(Collections.singletonList(pro)), host)).getChildAt(0);
        assertEquals("Pro", text(row, R.id.tvProductName));
        assertEquals("Saved items", text(row, R.id.tvProductDescription));
        assertEquals("$4.99", text(row, R.id.tvProductPrice));
    }

    @Test
    public void ratingSheetShowsTheRatingChoices() {
        // DialogFragment.show commits its transaction asynchronously, so idle() runs before the
        // dialog is looked up.
        RatingBottomSheet.newInstance().show(host.getSupportFragmentManager(), "rating");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Both getLatestDialog calls return the sheet shown above; its btnRate5 label must read "5
        // stars".
        assertEquals("5 stars", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnRate5)).getText().toString());
    }

    @Test
    public void menuItemClickReachesTheCallback() {
        // PopupMenu gives a real Menu implementation with no resources inflated; its anchor view
        // is never attached to a window.
        Menu menu = new PopupMenu(host, new View(host)).getMenu();
        List<Object> clicked = new ArrayList<>();
        // The callback records its three arguments in order, so a single equality check covers the
        // item list, the position and the submenu flag.
        SimpleMenu simpleMenu = new SimpleMenu(menu, (navItems, position, isSubMenu) ->
                clicked.addAll(Arrays.asList(navItems, position, isSubMenu)));
        List<NavItem> drills = Collections.singletonList(new NavItem("Drills", null, null));
        // "Home" with an empty list becomes item 0 and "Drills" item 1. The click below must
        // therefore report position 1 along with the same drills list object.
        simpleMenu.add("Home", 0, new ArrayList<>());
        simpleMenu.add("Drills", 0, drills);

        assertEquals("Drills", menu.getItem(1).getTitle().toString());
        // performIdentifierAction runs the item's click handling as a tap would, with flags 0.
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        assertEquals(Arrays.asList(drills, 1, false), clicked);
    }

    @Test
    public void scrollViewScrollsWithADrag() {
        HurdlexScrollView scroll = new HurdlexScrollView(host);
        View tall = new View(host);
        // A 5000 px minimum height makes the child far taller than the host window, leaving room
        // to scroll.
        tall.setMinimumHeight(5000);
        scroll.addView(tall);
        show(scroll);

        // The gesture is DOWN at y 400, six MOVE steps of 50 px (350 down to 100), then UP: 300 px
        // of upward travel. Requiring more than 200 leaves room for the touch slop used before
        // dragging starts.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int y = 350; y >= 100; y -= 50) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 100, 0));
        assertTrue(scroll.getScrollY() > 200);
    }

    @Test
    public void brushSessionFormSavesItsEventInTheAddEventScreen() {
        // signUp's return value must reappear as the saved event's userid.
        String uid = signUp("ann@track.example", "secret1");
        // The screen opens as a note. Its contentContainer is then replaced with the brush-session
        // form, and commitNow makes that form's views findable immediately.
        AddEventActivity screen = Robolectric.buildActivity(AddEventActivity.class,
                new Intent().putExtra("EVENT_TYPE", "note")).setup().get();
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, new AddBrushSessionDialogFragment()).commitNow();

        ((EditText) screen.findViewById(R.id.etSessionLength)).setText("15");
        screen.findViewById(R.id.btnTimeOfDay).performClick();
        // The time-of-day picker is an AlertDialog list; item 0 is stored as "Morning", as
        // asserted below.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        screen.findViewById(R.id.btnLogBrushSession).performClick();
        idle();

        // Task.getResult throws while the task is still incomplete, so idle() runs between
        // starting the query and reading it.
        Task<QuerySnapshot> events = FirebaseFirestore.getInstance().collection("events").get();
        idle();
        DocumentSnapshot event = events.getResult().getDocuments().get(0);
        assertEquals(uid, event.getString("userid"));
        assertEquals("brush_session", event.getString("type"));
        assertEquals("15 Minutes", event.getString("description"));
        assertEquals("Morning", event.getString("timeofday"));
        // A successful save also finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
