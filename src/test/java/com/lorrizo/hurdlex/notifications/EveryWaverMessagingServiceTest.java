/*
 * Checks how EveryWaverMessagingService and MainActivity handle a push token: the token is cached
 * in shared preferences and merged into the user's hurdlers document. Tests that need a user
 * record create it with signUpAnnWithAProfile. Each test then calls onNewToken or starts
 * MainActivity, and idles so writes finish before prefs and documents are read. The record is
 * found from the signed-in user or, when signed out, from a user id stored in preferences.
 */
package com.lorrizo.hurdlex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class EveryWaverMessagingServiceTest extends HurdlexTest {

    private static SharedPreferences prefs(String file) {
        // Private-mode preferences of the test application, looked up by file name;
        // App.PREF_KEY_USER_TOKEN serves as such a file name, with the token under the key token.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static String signUpAnnWithAProfile() {
        String uid = signUp("ann@track.example", "secret1");
        Map<String, Object> profile = new HashMap<>();
        profile.put("firstName", "Ann");
        // Only firstName is seeded, so finding it still present later shows the token was merged
        // into the record rather than written over it.
        put("hurdlers", uid, profile);
        return uid;
    }

    @Test
    public void aNewTokenIsStoredAndMergedIntoTheUsersRecord() {
        String uid = signUpAnnWithAProfile();

        Robolectric.setupService(EveryWaverMessagingService.class).onNewToken("tok");
        idle();
        assertEquals("tok", prefs(App.PREF_KEY_USER_TOKEN).getString("token", null));
        Map<String, Object> user = doc("hurdlers", uid);
        assertEquals("tok", user.get("token"));
        // The merge also sets accountType and deviceType while keeping firstName.
        assertEquals("free", user.get("accountType"));
        assertEquals("Android", user.get("deviceType"));
        assertEquals("Ann", user.get("firstName"));
    }

    @Test
    public void signedOutTheTokenIsOnlyStoredOnTheDevice() {
        // With no sign-in and no stored user id, only the device preference is checked.
        Robolectric.setupService(EveryWaverMessagingService.class).onNewToken("tok");
        idle();
        assertEquals("tok", prefs(App.PREF_KEY_USER_TOKEN).getString("token", null));
    }

    @Test
    public void signedOutTheTokenGoesToTheStoredUsersRecord() {
        String uid = signUpAnnWithAProfile();
        // The user id is saved under PREF_KEY_USER_ID in the PREF_LOCATION file before signing
        // out, so the service can reach the record without a signed-in user.
        prefs(App.PREF_LOCATION).edit().putString(App.PREF_KEY_USER_ID, uid).apply();
        FirebaseAuth.getInstance().signOut();

        Robolectric.setupService(EveryWaverMessagingService.class).onNewToken("tok");
        idle();
        assertEquals("tok", doc("hurdlers", uid).get("token"));
    }

    @Test
    public void atStartTheInstallTokenIsCachedAndMerged() {
        String uid = signUpAnnWithAProfile();

        // Starting MainActivity fetches the install token itself. Its value is not fixed, so the
        // test requires only that it is non-null and the same in prefs and in the record.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        String token = prefs(App.PREF_KEY_USER_TOKEN).getString("token", null);
        assertNotNull(token);
        assertEquals(token, doc("hurdlers", uid).get("token"));
        assertEquals("Ann", doc("hurdlers", uid).get("firstName"));
    }
}
