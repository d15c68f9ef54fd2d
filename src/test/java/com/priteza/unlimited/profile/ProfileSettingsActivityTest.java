/*
 * Checks ProfileSettingsActivity against a signed-in hurdler whose profile document and shared
 * preferences are set up fresh before each test. The form is filled from the preferences, and
 * save() taps the update button and calls idle(). Results are read back from the hurdlers
 * document, the preferences, toasts and dialogs. The tests cover the discipline picker, validation
 * and username clashes, the storage permission and photo upload, and log-out.
 */
package com.priteza.unlimited.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.MainActivity;
import com.lorrizo.hurdlex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ProfileSettingsActivityTest extends HurdlexTest {
    /**
     * Id of the account signed up before each test, also the key of its hurdlers document.
     */
    private String uid;
    private SharedPreferences prefs;
    private ProfileSettingsActivity activity;

    /**
     * The document's old imageUrl lets each test tell whether a photo was saved. The preferences
     * are written with commit() so they are in place before the activity is built.
     */
    @Before
    public void signedInWithProfile() {
        uid = signUp("ann@track.example", "secret1");
        Map<String, Object> profile = new HashMap<>();
        profile.put("id", uid);
        profile.put("userName", "annh");
        profile.put("firstName", "Ann");
        profile.put("pattern", "Hurdler");
        profile.put("imageUrl", "file:///old.jpg");
        put("hurdlers", uid, profile);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE);
        prefs.edit().putString(App.PREF_KEY_FIRSTNAME, "Ann").putString(App.PREF_KEY_LASTNAME, "Hurdle")
                .putString(App.PREF_KEY_USERNAME, "annh").putString(App.PREF_KEY_PATTERN, "Hurdler")
                .putString(App.PREF_KEY_INSTAGRAM_USERNAME, "ann.jumps").commit();
        activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void save() {
        activity.findViewById(R.id.btnUpdateProfile).performClick();
        idle();
    }

    @Test
    public void savedProfileIsMergedAndItsDisciplineSurvivesTheStartUpSync() {
        assertEquals("Ann", text(R.id.etFirstName));
        assertEquals("annh", text(R.id.etUserName));
        assertEquals("ann.jumps", text(R.id.etInstagram));
        // etInstagram shows ann.jumps, a value held only in the preferences and not in the
        // document, and the pattern shows as the text of btnPattern.
        assertEquals("Hurdler", text(R.id.btnPattern));

        activity.findViewById(R.id.btnPattern).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 of the discipline list is Coach, as the next check expects.
        shadowOf(dialog.getListView()).performItemClick(3);
        idle();
        assertEquals("Coach", text(R.id.btnPattern));
        ((EditText) activity.findViewById(R.id.etLastName)).setText("Hurdles");
        save();

        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Map<String, Object> stored = doc("hurdlers", uid);
        // The save writes pattern and lastName but keeps imageUrl, because no photo was picked.
        assertEquals("Coach", stored.get("pattern"));
        assertEquals("Hurdles", stored.get("lastName"));
        assertEquals("file:///old.jpg", stored.get("imageUrl"));

        // A fresh device: the next start-up sync brings the saved discipline back.
        prefs.edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("Coach", prefs.getString(App.PREF_KEY_PATTERN, null));
    }

    /**
     * Two saves fail here. An empty first name raises the missing-field dialog. Then the username
     * Bolt clashes with another hurdler's bolt, so the check ignores case, and the document keeps
     * annh.
     */
    @Test
    public void missingFieldOrTakenUsernameSavesNothing() {
        ((EditText) activity.findViewById(R.id.etFirstName)).setText("");
        save();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Something is missing here...",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        Map<String, Object> other = new HashMap<>();
        other.put("id", "other");
        other.put("userName", "bolt");
        put("hurdlers", "other", other);
        ((EditText) activity.findViewById(R.id.etFirstName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.etUserName)).setText("Bolt");
        save();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This username has been taken!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("annh", doc("hurdlers", uid).get("userName"));
    }

    @Test
    public void pickedPhotoIsUploadedOnSave() throws Exception {
        activity.findViewById(R.id.profilePhoto).performClick();
        // Without storage permission the first tap asks for it with request code 4000, and a
        // refusal only shows a toast.
        assertEquals(4000, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access is needed to change your profile photo", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the tap goes straight to the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.profilePhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A gallery app answers with its own content Uri; the resolver serves its bytes.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        byte[] bytes = {1, 2, 3, 4};
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        save();

        // The upload lands in the files directory as profilePhoto/<uid>.jpg with the four picked
        // bytes. Its file Uri is written to both the document and the preferences.
        File uploaded = new File(activity.getFilesDir(), "profilePhoto/" + uid + ".jpg");
        assertArrayEquals(bytes, Files.readAllBytes(uploaded.toPath()));
        String url = Uri.fromFile(uploaded).toString();
        assertEquals(url, doc("hurdlers", uid).get("imageUrl"));
        assertEquals(url, prefs.getString(App.PREF_KEY_PROFILE_PHOTO_URL, null));
    }

    /**
     * The picked photo is not uploaded while the first name is empty: no toast appears, the screen
     * stays open and imageUrl is unchanged.
     */
    @Test
    public void pickedPhotoWaitsForAMissingFieldAndAFailedUploadIsReported() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(new byte[] {1, 2}));
        pick(picked);
        ((EditText) activity.findViewById(R.id.etFirstName)).setText("");
        save();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("file:///old.jpg", doc("hurdlers", uid).get("imageUrl"));

        // A picked file that cannot be read fails to upload, and the user is told.
        pick(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg")));
        ((EditText) activity.findViewById(R.id.etFirstName)).setText("Ann");
        save();
        assertEquals("An error occurred, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///old.jpg", doc("hurdlers", uid).get("imageUrl"));
    }

    /**
     * Taps the profile photo and answers the gallery pick at once with the given Uri. Its caller
     * grants storage access first, so no permission request comes between.
     */
    private void pick(Uri uri) {
        activity.findViewById(R.id.profilePhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Log-out sets the name, username and pattern preferences to empty strings rather than
     * removing them, since reading them with a null default returns "". It also signs the user out
     * and closes the screen.
     */
    @Test
    public void logOutBlanksTheProfileAndSignsOut() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_logout, 0);
        idle();
        assertEquals("", prefs.getString(App.PREF_KEY_FIRSTNAME, null));
        assertEquals("", prefs.getString(App.PREF_KEY_USERNAME, null));
        assertEquals("", prefs.getString(App.PREF_KEY_PATTERN, null));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
    }
}
