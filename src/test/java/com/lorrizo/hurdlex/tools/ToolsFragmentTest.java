/*
 * Checks the rows of the main screen's tools tab by tapping each one and inspecting the intent it
 * started. Screen rows must open their activities, link rows must open a page or a share chooser,
 * and the social rows must prefer the installed app. tap builds the main screen once per test,
 * switches to the tab at index 4 and finds a row by its title; resolves fakes an installed handler
 * for one intent. Because getNextStartedActivity removes the intent it returns, each tap sees only
 * what that tap started.
 */
package com.lorrizo.hurdlex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.MainActivity;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.log.ProgressLogActivity;
import com.lorrizo.hurdlex.providers.fav.ui.SavedActivity;
import com.lorrizo.hurdlex.providers.woocommerce.ui.ShopActivity;
import com.lorrizo.hurdlex.tools.coach.CoachActivity;
import com.lorrizo.hurdlex.tools.coach.DrillsActivity;
import com.lorrizo.hurdlex.tools.magazine.MagazineActivity;
import com.lorrizo.hurdlex.tools.touchdown.TouchdownActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ToolsFragmentTest extends HurdlexTest {

    /**
     * Created lazily by the first tap; JUnit builds a new test instance per method, so each test
     * starts from a fresh main screen.
     */
    private MainActivity main;

    /** Taps the tools tab's row titled title, and returns the intent it started. */
    private Intent tap(String title) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).view.performClick();
            idle();
        }
        ListView list = main.findViewById(R.id.toolsListView);
        int row = 0;
        // Each row view is built straight from the adapter with no convertView, so rows off screen
        // are found too. There is no bound on row, so the title must be in the list.
        while (!((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvToolName))
                .getText().toString().equals(title)) row++;
        shadowOf(list).performItemClick(row);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Makes the intent resolve, as if an app handling it were installed. */
    private static void resolves(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app";
        info.activityInfo.name = "app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void screenRowsOpenTheirScreensAndTheIconSwallowsTaps() {
        assertEquals(ProgressLogActivity.class.getName(), tap("Training Log").getComponent().getClassName());
        assertEquals(DrillsActivity.class.getName(), tap("Hurdle Drills").getComponent().getClassName());
        assertEquals(TouchdownActivity.class.getName(), tap("Touchdown Table").getComponent().getClassName());
        assertEquals(MagazineActivity.class.getName(), tap("Library").getComponent().getClassName());
        assertEquals(CoachActivity.class.getName(), tap("Hurdles Coach").getComponent().getClassName());
        assertEquals(ShopActivity.class.getName(), tap("Shop").getComponent().getClassName());
        assertEquals(SavedActivity.class.getName(), tap("Saved").getComponent().getClassName());

        ((ListView) main.findViewById(R.id.toolsListView)).getChildAt(0).findViewById(R.id.ivToolIcon).performClick();
        // Only child 0's icon is tapped; it must absorb the tap so the row's item click never
        // fires.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void browseAndShareRows() {
        Intent browse = tap("Browse");
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.track.example", browse.getDataString());

        Intent chooser = tap("Share Hurdlex!");
        assertEquals("Share Sample To:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("www.sample.example/download", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void instagramUsesTheAppOnlyWhenInstalled() {
        // With activity checking on, starting an intent that no registered handler resolves
        // throws, so the Instagram row is forced to pick an intent that resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri profile = Uri.parse("http://instagram.com/example_user");
        resolves(new Intent(Intent.ACTION_VIEW, profile));
        Intent web = tap("Instagram");
        assertEquals(profile, web.getData());
        assertNull(web.getPackage());

        // Once the app-package intent also resolves, the row switches to it, so the choice follows
        // resolution rather than the generic view intent.
        resolves(new Intent(Intent.ACTION_VIEW, profile).setPackage("com.instagram.android"));
        assertEquals("com.instagram.android", tap("Instagram").getPackage());
    }

    @Test
    public void twitterOpensTheAppWhenInstalledAndTheWebPageOtherwise() {
        assertEquals("https://twitter.com/example_user", tap("Twitter").getDataString());

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Unlike Instagram, Twitter switches to its app link once the package is installed, with
        // no resolve info registered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        assertEquals("twitter://user?screen_name=example_user", tap("Twitter").getDataString());
    }
}
