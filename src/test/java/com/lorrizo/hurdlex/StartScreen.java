/*
 * Builds MainActivity and advances the main looper by one second. It then prints the toolbar, the
 * tabs with the fragment manager's fragments, and every visible text, and draws the decor view
 * into a PNG. NATIVE graphics mode gives the Bitmap and Canvas real pixels. A failed drawing is
 * printed rather than failing the run.
 */
package com.lorrizo.hurdlex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README, "## Start"): runs MainActivity, prints what its screen shows and draws
 * it to target/start-screen.png. Not named *Test, so `mvn test` leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends HurdlexTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances the main looper clock by one second, running delayed posts due within
        // it, so startup work is done before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        StringBuilder menu = new StringBuilder();
        Menu items = toolbar.getMenu();
        for (int i = 0; i < items.size(); i++) menu.append(" [").append(items.getItem(i).getTitle()).append("]");
        // A Toolbar that was never given a title returns null from getTitle, which is printed as
        // an empty string.
        System.out.println("Toolbar: title \"" + (toolbar.getTitle() == null ? "" : toolbar.getTitle()) + "\", menu" + menu
                + ", profile photo " + (activity.findViewById(R.id.ivProfileLogo).isShown() ? "shown" : "hidden"));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder pages = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager is listed, and " (shown)" is added only to those in
            // the resumed state.
            pages.append(' ').append(f.getClass().getSimpleName()).append(f.isResumed() ? " (shown)" : "");
        }
        System.out.println("Tabs: " + tabs.getTabCount() + ", selected " + tabs.getSelectedTabPosition() + "; pages:" + pages);

        View root = activity.getWindow().getDecorView();
        System.out.println("Visible texts:");
        if (!printTexts(root)) System.out.println("  (none)");

        File png = new File("target/start-screen.png");
        try {
            // The bitmap takes the decor view's laid-out size. A zero width or height makes
            // createBitmap throw, which the catch turns into the "No PNG" line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // try-with-resources closes the stream even if compress throws; PNG is lossless, so
            // the quality of 100 has no effect.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen (" + root.getWidth() + "x" + root.getHeight() + ") drawn to " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No PNG: Robolectric could not draw the window here: " + e);
        }
    }

    /**
     * Walks the tree depth first and returns whether any non-empty text was printed beneath and
     * including this view.
     */
    private static boolean printTexts(View view) {
        boolean any = false;
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped without visiting its children.
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            any = true;
        }
        if (view instanceof ViewGroup) {
            // |= does not short-circuit, so printTexts still visits every later child after one
            // has found text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) any |= printTexts(((ViewGroup) view).getChildAt(i));
        }
        return any;
    }
}
