/*
 * Checks the library screen. Exclusives without an author are left out, and a listed row shows
 * title and author and opens its link in the browser. Back closes the screen both after and before
 * the list loads.
 */
package com.lorrizo.hurdlex.tools.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class MagazineActivityTest extends HurdlexTest {

    /**
     * Omits the author key entirely when author is null, which is how the second exclusive gets
     * dropped; the image link is the page link with .jpg appended.
     */
    private static Map<String, Object> issue(String title, String author, String url) {
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        if (author != null) m.put("author", author);
        m.put("url", url);
        m.put("imageUrl", url + ".jpg");
        return m;
    }

    @Test
    public void listsExclusivesOpensOneInTheBrowserAndBackLeaves() {
        put("Exclusive", "e1", issue("Winter Issue", "Coach Dee", "https://mag.example/winter"));
        put("Exclusive", "e2", issue("No author", null, "https://mag.example/none"));

        Robolectric.setupContentProvider(PicassoProvider.class); // the system starts it before the app
        MagazineActivity a = Robolectric.buildActivity(MagazineActivity.class).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.rvDrills);
        // Two records were stored but only the one with an author is listed.
        assertEquals(1, rv.getAdapter().getItemCount());
        // The list must be measured and laid out before any view holder exists for position 0.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Winter Issue", ((TextView) row.findViewById(R.id.tvDrill)).getText().toString());
        assertEquals("Coach Dee", ((TextView) row.findViewById(R.id.tvAuthor)).getText().toString());

        // The tap must start a plain view intent on the stored page link.
        row.performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://mag.example/winter", browse.getDataString());

        // A free account gets the no-fill interstitial, so Back just closes the library.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backBeforeTheLibraryLoadsLeaves() {
        put("Exclusive", "e1", issue("Winter Issue", "Coach Dee", "https://mag.example/winter"));
        // Built without setup() or idle(), so Back arrives before the query returns.
        MagazineActivity a = Robolectric.buildActivity(MagazineActivity.class).create().start().resume().get();
        a.onBackPressed();
        idle();
        assertTrue(a.isFinishing());
    }
}
