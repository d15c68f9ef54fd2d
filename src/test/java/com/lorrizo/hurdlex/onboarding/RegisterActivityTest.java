/*
 * Exercises the registration form: submit builds a fresh RegisterActivity, fills all five fields,
 * presses register and idles, and the latest AlertDialog is then read for the outcome. A valid
 * form first shows a User Agreement dialog, and only accepting it creates the auth account, the
 * hurdlers profile, the preference entries and the success toast. Invalid input or a taken
 * username shows a message instead and leaves no signed-in user.
 */
package com.lorrizo.hurdlex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivityTest extends HurdlexTest {

    private RegisterActivity submit(String first, String last, String user, String email, String password) {
        // A new activity on each call, so two submits in one test share no form state; it is
        // returned so callers can check isFinishing.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etFirstName)).setText(first);
        ((EditText) activity.findViewById(R.id.etLastName)).setText(last);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnRegister).performClick();
        idle();
        return activity;
    }

    private static AlertDialog dialog() {
        // The screen's dialogs are the AppCompat AlertDialog, so Robolectric's latest dialog is
        // cast to that type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void agreeingCreatesTheAccountProfileAndPreferences() {
        // The username "AnnH " with a trailing space comes back as "annh" in the profile and
        // preferences, so registration trims and lowercases it.
        RegisterActivity activity = submit("Ann", "Hurdle", "AnnH ", "ann@track.example", "secret1");
        assertEquals("User Agreement",
                ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Accepting the agreement is what triggers account creation; idle lets the sign-up and
        // profile write finish.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> expected = new HashMap<>();
        expected.put("uid", uid);
        expected.put("userName", "annh");
        expected.put("pattern", "");
        expected.put("firstName", "Ann");
        expected.put("lastName", "Hurdle");
        // Map equality means the profile holds exactly these five fields, with pattern stored as
        // an empty string.
        assertEquals(expected, doc("hurdlers", uid));
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);
        assertEquals("Ann", prefs.getString(App.PREF_KEY_FIRSTNAME, null));
        assertEquals("annh", prefs.getString(App.PREF_KEY_USERNAME, null));
        assertEquals(uid, prefs.getString(App.PREF_KEY_USER_ID, null));
        assertEquals("Account created! You are now logged in.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrShortInputListsEveryProblem() {
        submit("", "", "", "", "");
        // Every problem is listed in order; the empty email produces both its empty and invalid
        // messages. The first line has a space after the warning sign while the others do not.
        assertEquals("⚠️ First Name is empty\n⚠️Last Name is empty\n⚠️User Name is empty"
                + "\n⚠️Email Address is empty\n⚠️Invalid Email Address\n⚠️Password is empty"
                + "\n⚠️Password must be at least 6 characters", message());

        submit("Ann", "Hurdle", "annh", "ann@track.example", "abc");
        // With only the password too short the message still begins with a newline, since every
        // line after the first-name one is prefixed by a newline.
        assertEquals("\n⚠️Password must be at least 6 characters", message());
        // Rejected input never creates an account.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void takenUsernameIsRefused() {
        Map<String, Object> other = new HashMap<>();
        other.put("userName", "annh");
        // Another hurdler already holds "annh", and the submitted "AnnH" clashes with it once
        // lowercased.
        put("hurdlers", "other", other);
        submit("Ann", "Hurdle", "AnnH", "ann@track.example", "secret1");
        assertEquals("This username has been taken!", message());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }
}
