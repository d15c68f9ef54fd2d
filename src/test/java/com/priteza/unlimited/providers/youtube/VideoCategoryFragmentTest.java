/*
 * Checks two ways into the YouTube players. The first is a category grid on tab 1 of MainActivity,
 * filled from the videocategories documents, which opens YouTubeActivity for a playlist. The
 * second is a drill detail screen that opens YouTubePlayerActivity for one video. Each test reads
 * the URL that the player's WebView last loaded.
 */
package com.priteza.unlimited.providers.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.MainActivity;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.providers.youtube.player.YouTubePlayerActivity;
import com.lorrizo.hurdlex.providers.youtube.ui.YouTubeActivity;
import com.lorrizo.hurdlex.tools.coach.DrillDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class VideoCategoryFragmentTest extends HurdlexTest {

    /**
     * Builds a videocategories document; the image path goes under the lower-case key imageurl.
     */
    private static Map<String, Object> category(long order, String title, String playlist, String image) {
        Map<String, Object> m = new HashMap<>();
        m.put("order", order);
        m.put("title", title);
        m.put("playlist", playlist);
        m.put("imageurl", image);
        return m;
    }

    @Test
    public void gridShowsCategoriesInOrderAndATileOpensItsPlaylist() throws Exception {
        // An 8 by 8 PNG in the cache directory gives each tile a local image to load.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hurdles.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // b, with order 2, is stored before a, with order 1. The first tile opening Trail Leg
        // therefore shows the grid sorts by order, not by insertion.
        put("videocategories", "b", category(2, "Starts", "PLstarts", png.getPath()));
        put("videocategories", "a", category(1, "Trail Leg", "PLtrail", png.getPath()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).view.performClick();
        idle();

        RecyclerView grid = main.findViewById(R.id.recyclerview_video_category);
        // The grid has two columns and shows both categories.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView tile = (ImageView) grid.getChildAt(0);
        // The tile image arrives asynchronously, so the test polls up to 100 times with a 20 ms
        // sleep and idle() each round, about two seconds in all, before requiring a drawable.
        for (int i = 0; i < 100 && tile.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(tile.getDrawable());

        tile.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), next.getComponent().getClassName());
        YouTubeActivity player = Robolectric.buildActivity(YouTubeActivity.class, next).setup().get();
        assertEquals("Trail Leg", player.getTitle().toString());
        WebView web = player.findViewById(R.id.webView);
        // The playlist id PLtrail is appended to the videoseries embed URL.
        assertEquals("https://www.youtube.com/embed/videoseries?list=PLtrail", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void drillPlayButtonLoadsTheVideoInTheEmbedPlayer() {
        Map<String, Object> drill = new HashMap<>();
        // Every text field holds its own name, so only videoUrl matters here.
        for (String f : new String[]{"name", "spacing", "height", "description", "level", "purpose"}) drill.put(f, f);
        drill.put("videoUrl", "https://www.youtube.com/watch?v=abc123");
        put("Drill", "d1", drill);
        DrillDetailActivity detail = Robolectric.buildActivity(DrillDetailActivity.class,
                new Intent().putExtra("drillid", "d1")).setup().get();
        idle();

        // The test taps tvSkillLevel, and that click starts YouTubePlayerActivity.
        detail.findViewById(R.id.tvSkillLevel).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, next).setup().get();
        WebView web = player.findViewById(R.id.webView);
        // The watch URL's v parameter, abc123, becomes the embed path.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(web).getLastLoadedUrl());
    }
}
