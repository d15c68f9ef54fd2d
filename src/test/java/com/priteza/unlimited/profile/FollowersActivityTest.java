/*
 * Checks that the follower and following counts on a ProfileActivity header each open
 * FollowersActivity. The lists must show the right hurdlers, bind names correctly into recycled
 * rows, and open a hurdler's profile from a row. tapCount goes from the profile to the list
 * activity, and rows lays the list out so that view holders exist.
 */
package com.priteza.unlimited.profile;

import static com.lorrizo.hurdlex.profile.ProfileActivityTest.hurdler;
import static com.lorrizo.hurdlex.profile.ProfileActivityTest.open;
import static com.lorrizo.hurdlex.profile.ProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.profile.ProfileActivity;
import com.lorrizo.hurdlex.profile.ProfileActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FollowersActivityTest extends HurdlexTest {

    /** Taps a count on the profile header and opens the list it starts. */
    private static Activity tapCount(ProfileActivity profile, int countId) {
        // The count view is looked up inside row 0 of the profile screen.
        ProfileActivityTest.row(profile, 0).findViewById(countId).performClick();
        Intent i = shadowOf(profile).getNextStartedActivity();
        assertEquals(FollowersActivity.class.getName(), i.getComponent().getClassName());
        // The list activity is built from the started intent, since Robolectric records the start
        // but does not launch it.
        Activity list = Robolectric.buildActivity(FollowersActivity.class, i).setup().get();
        idle();
        return list;
    }

    private static RecyclerView rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvWavers);
        // A 1080 by 5000 layout is tall enough for every row in this test to be bound at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private static String title(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Ann's followers are expected as two rows in the order bob, cyc, and her following list as
     * one row, did, matching the lists passed to hurdler above.
     */
    @Test
    public void countsOpenTheFollowersAndFollowingListsWhoseRowsOpenProfiles() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        hurdler("ann", "Ann", "annh", Arrays.asList("bo", "cy"), Arrays.asList("di"));
        hurdler("bo", "Bo", "bob", Arrays.asList(), Arrays.asList("ann"));
        hurdler("cy", "Cy", "cyc", Arrays.asList(), Arrays.asList("ann", "di"));
        hurdler("di", "Di", "did", Arrays.asList("ann", "cy"), Arrays.asList());
        ProfileActivity profile = open("ann");

        Activity followers = tapCount(profile, R.id.tvFollowersCount);
        assertEquals("Followers", title(followers));
        RecyclerView rv = rows(followers);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob", text(first, R.id.tvUsername));
        assertEquals("Bo Hurdle", text(first, R.id.tvFullName));
        assertEquals("cyc", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tvUsername));
        first.performClick();
        Intent next = shadowOf(followers).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the hurdler's id, not the username, in the profile_id extra.
        assertEquals("bo", next.getStringExtra("profile_id"));

        Activity following = tapCount(profile, R.id.tvFollowingCount);
        assertEquals("Following", title(following));
        rv = rows(following);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("did", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvUsername));
    }

    /**
     * Eight hurdlers u1 to u8 with accountType elite follow ann. A ninth document, zz, carries
     * only a following field, so its row has no username, name or account type.
     */
    @Test
    public void aRowForAUserWithoutNamesKeepsNothingFromTheRowItReuses() {
        String me = signUp("me@track.example", "secret1");
        hurdler(me, "Me", "meh", Arrays.asList(), Arrays.asList());
        hurdler("ann", "Ann", "annh", Arrays.asList(), Arrays.asList());
        for (int i = 1; i <= 8; i++) {
            hurdler("u" + i, "U" + i, "user" + i, Arrays.asList(), Arrays.asList("ann"));
            FirebaseFirestore.getInstance().collection("hurdlers").document("u" + i).update("accountType", "elite");
        }
        Map<String, Object> nameless = new HashMap<>();
        nameless.put("following", Arrays.asList("ann"));
        put("hurdlers", "zz", nameless);

        RecyclerView rv = tapCount(open("ann"), R.id.tvFollowersCount).findViewById(R.id.rvWavers);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 300);
        rv.scrollBy(0, 100000);
        View last = rv.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("", text(last, R.id.tvUsername));
        assertEquals("", text(last, R.id.tvFullName));
        assertEquals("", text(last, R.id.tvAccountType));
    }
}
