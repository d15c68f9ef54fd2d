/*
 * Checks that the shop screen and the articles screen each load their fixed page on start and
 * close on Back, by running both through one shared helper.
 */
package com.lorrizo.hurdlex.providers.woocommerce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.providers.wordpress.ui.ArticlesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopActivityTest extends HurdlexTest {

    /** Starts the screen, checks the page its web view loads, then presses Back. */
    private static void opensAndClosesOnBack(Class<? extends AppCompatActivity> screen, String url) {
        // setup() takes the activity through create, start and resume, so any load requested while
        // the screen starts is already recorded by the web view shadow.
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // isFinishing turns true only after finish(), so this fails if the page swallows Back
        // instead of the screen closing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shopShowsTheStoreFront() {
        opensAndClosesOnBack(ShopActivity.class, "http://shop.track.example");
    }

    @Test
    public void articlesShowTheSite() {
        opensAndClosesOnBack(ArticlesActivity.class, "http://articles.track.example");
    }
}
