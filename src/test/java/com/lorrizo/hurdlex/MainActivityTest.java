/*
 * Runs MainActivity under Robolectric on the fresh backend that HurdlexTest sets up before each
 * test. One test checks the starting tabs and the prompt shown to a signed-out user. The other two
 * seed a signed-in user's documents, then check what the activity writes back to SharedPreferences
 * and to the user's own document.
 */
package com.lorrizo.hurdlex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.lorrizo.hurdlex.onboarding.OnboardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class MainActivityTest extends HurdlexTest {

    @Test
    public void startsWithFiveTabsAndSignedOutPhotoOffersOnboarding() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during startup and the backend callbacks finish before the tabs are
        // read.
        idle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());

        // No account exists in this test, so tapping the profile picture should ask for an account
        // instead of opening a profile.
        activity.findViewById(R.id.ivProfileLogo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Account Required", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the started activity is recorded before it is
        // read.
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInStartSyncsProfileIntoPreferencesAndAverageRating() {
        String uid = signUp("ann@track.example", "secret1");
        Map<String, Object> profile = new HashMap<>();
        profile.put("firstName", "Ann");
        profile.put("lastName", "Hurdle");
        profile.put("userName", "annh");
        profile.put("pattern", "110m Hurdles");
        put("hurdlers", uid, profile);
        Map<String, Object> post = new HashMap<>();
        post.put("profileId", uid);
        // Ratings 4 and 5 on p1 and 3 on p2 average (4 + 5 + 3) / 3 = 4.0 over all ratings, while
        // averaging the two post means (4.5 and 3) would give 3.75, so the assertion tells the
        // methods apart.
        post.put("rates_array_integers", java.util.Arrays.asList(4, 5));
        put("post", "p1", post);
        // The same map is reused, so p2 keeps the same profileId and carries only the rating 3.
        post.put("rates_array_integers", java.util.Arrays.asList(3));
        put("post", "p2", post);

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);
        assertEquals("Ann", prefs.getString(App.PREF_KEY_FIRSTNAME, null));
        assertEquals("annh", prefs.getString(App.PREF_KEY_USERNAME, null));
        assertEquals("110m Hurdles", prefs.getString(App.PREF_KEY_PATTERN, null));
        assertEquals(uid, prefs.getString("user_id", null));
        assertEquals(4.0, (Double) doc("hurdlers", uid).get("averageRating"), 0.001);
    }

    @Test
    public void aUserWithoutRatingsGetsAnAverageOfZero() {
        String uid = signUp("ann@track.example", "secret1");
        // An empty profile and no posts for this uid; the delta of 0.0 demands exactly 0.0, and
        // NaN would fail the assertion.
        put("hurdlers", uid, new HashMap<>());

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(0.0, (Double) doc("hurdlers", uid).get("averageRating"), 0.0);
    }
}
