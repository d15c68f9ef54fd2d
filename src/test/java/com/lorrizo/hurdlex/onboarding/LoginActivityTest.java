/*
 * Drives the login screen under Robolectric against an account that is created before each test
 * and then signed out, so every test starts at the login form with no current user. Tests fill the
 * email and password fields and press login through logIn, then check what the screen left behind:
 * profile fields copied into the app's shared preferences, the message of an error dialog, or a
 * toast from the forgot-password dialog. Profiles are seeded into the hurdlers collection with put
 * and read back with doc.
 */
package com.lorrizo.hurdlex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class LoginActivityTest extends HurdlexTest {
    /**
     * Account id returned by signUp; tests key or tag the seeded profile with it.
     */
    private String uid;
    private LoginActivity activity;

    @Before
    public void accountAndScreen() {
        uid = signUp("ann@track.example", "secret1");
        // signUp leaves the new account signed in, as the onboarding test shows, so signing out
        // here is what makes the screen start at the form rather than with a user.
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Types both values and presses login, then idles so the sign-in and any profile read have
     * completed before the caller asserts.
     */
    private void logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    private static String dialogMessage() {
        // AlertDialog puts its body text in the standard android.R.id.message view, so this reads
        // the message of whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginCopiesTheProfileIntoPreferencesAndCloses() {
        Map<String, Object> profile = new HashMap<>();
        profile.put("firstName", "Ann");
        profile.put("lastName", "Hurdle");
        profile.put("userName", "annh");
        profile.put("pattern", "Hurdler");
        profile.put("instagram", "ann.jumps");
        profile.put("imageUrl", "file:///photo.jpg");
        // The profile is stored under the uid itself, which is the direct lookup case.
        put("hurdlers", uid, profile);

        logIn("ann@track.example", "secret1");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);
        assertEquals("Ann", prefs.getString(App.PREF_KEY_FIRSTNAME, null));
        assertEquals("Hurdle", prefs.getString(App.PREF_KEY_LASTNAME, null));
        assertEquals("annh", prefs.getString(App.PREF_KEY_USERNAME, null));
        assertEquals("Hurdler", prefs.getString(App.PREF_KEY_PATTERN, null));
        assertEquals("ann.jumps", prefs.getString(App.PREF_KEY_INSTAGRAM_USERNAME, null));
        assertEquals("file:///photo.jpg", prefs.getString(App.PREF_KEY_PROFILE_PHOTO_URL, null));
        assertEquals(uid, prefs.getString(App.PREF_KEY_USER_ID, null));
        // isFinishing is true because the screen finishes itself after a successful login.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProfileKeptUnderAnotherIdIsFoundByItsUidField() {
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", uid);
        profile.put("firstName", "Ann");
        profile.put("userName", "annh");
        // The document id is not the uid; only the uid field ties this profile to the account, so
        // login has to find it by that field.
        put("hurdlers", "older-record", profile);

        logIn("ann@track.example", "secret1");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);
        assertEquals("Ann", prefs.getString(App.PREF_KEY_FIRSTNAME, null));
        assertEquals("annh", prefs.getString(App.PREF_KEY_USERNAME, null));
        // After login the profile data can be read from a document keyed by the uid as well.
        assertEquals("annh", doc("hurdlers", uid).get("userName"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowDialogs() {
        // An empty password gives the validation message; the second attempt shows the sign-in
        // error text in the same kind of dialog.
        logIn("ann@track.example", "");
        assertEquals("Please enter an email address and password", dialogMessage());
        logIn("ann@track.example", "wrong12");
        assertEquals("The password is invalid or the user does not have a password.", dialogMessage());
        // Neither attempt leaves a signed-in user.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    private void resetPassword(String email) {
        activity.findViewById(R.id.tvForgotPassword).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The forgot-password dialog uses a custom view, and the email box is the first child of
        // the AppCompat custom frame.
        FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(email);
        // Presses the positive button, then idles so the reset request finishes before the toast
        // is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void forgotPasswordNeedsAnAddressAndSendsTheReset() {
        // An empty address is refused with a toast; a filled one reports that the reset mail was
        // sent.
        resetPassword("");
        assertEquals("Please provide an email address to reset your password", ShadowToast.getTextOfLatestToast());
        resetPassword("ann@track.example");
        assertEquals("Please check your email to reset your password", ShadowToast.getTextOfLatestToast());
    }
}
