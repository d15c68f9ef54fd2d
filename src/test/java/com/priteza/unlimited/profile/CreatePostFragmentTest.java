/*
 * Drives the post tab of MainActivity through Robolectric. It checks the order of the gates before
 * a post, the gallery and camera photo paths through the crop activity, and video posts. Each test
 * opens the tab with openPostTab, taps menu items on the shadow activity, and answers every
 * started activity by hand with receiveResult. It then reads the stored post documents with where.
 * Replies go out in the order the fragment starts activities, so each test pops the next
 * started-for-result intent before answering it.
 */
package com.priteza.unlimited.profile;

import static com.lorrizo.hurdlex.main.HomeFragmentTest.title;
import static com.lorrizo.hurdlex.main.HomeFragmentTest.user;
import static com.lorrizo.hurdlex.main.HomeFragmentTest.where;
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
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrizo.hurdlex.App;
import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.MainActivity;
import com.lorrizo.hurdlex.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

// The picked photo is decoded for the preview, which needs the real graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePostFragmentTest extends HurdlexTest {

    /**
     * Tab index 2 is the one whose menu holds menu_post, menu_gallery and menu_camera in the tests
     * below; idle() is called after setup and again after the tab switch.
     */
    private static MainActivity openPostTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        return activity;
    }

    /**
     * Takes whichever dialog was shown last, so each check sees only the dialog raised by the tap
     * just before it.
     */
    private static String dialogTitle() {
        return title((AlertDialog) ShadowDialog.getLatestDialog());
    }

    /**
     * The three post attempts meet three gates in turn: first no signed-in account, then an
     * account whose profile fields are empty, then a full profile with a caption but no picked
     * photo.
     */
    @Test
    public void submitAsksForAnAccountThenACompleteProfileThenPhotoAndCaption() {
        MainActivity activity = openPostTab();
        shadowOf(activity).clickMenuItem(R.id.menu_post);
        assertEquals("Account Required", dialogTitle());

        signUp("me@track.example", "secret1");
        shadowOf(activity).clickMenuItem(R.id.menu_post);
        assertEquals("Your profile is incomplete", dialogTitle());

        // The profile fields go straight into the shared preferences, written with commit() so the
        // write has finished before the next tap.
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE).edit()
                .putString(App.PREF_KEY_FIRSTNAME, "Ann").putString(App.PREF_KEY_LASTNAME, "Lee")
                .putString(App.PREF_KEY_USERNAME, "annl").putString(App.PREF_KEY_PROFILE_PHOTO_URL, "https://media.example/a.jpg")
                .commit();
        ((EditText) activity.findViewById(R.id.etPostCaption)).setText("No photo yet");
        shadowOf(activity).clickMenuItem(R.id.menu_post);
        assertEquals("Post incomplete", dialogTitle());
        // The loading bar stays hidden, so the incomplete post started no upload.
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndPostedThenHomeShowsIt() throws IOException {
        String me = signUp("me@track.example", "secret1");
        // This profile document gives the userName annl that the stored post must carry.
        put("hurdlers", me, user("annl", "firstName", "Ann", "lastName", "Lee", "imageUrl", "https://media.example/a.jpg"));
        MainActivity activity = openPostTab();
        ShadowActivity main = shadowOf(activity);

        main.clickMenuItem(R.id.menu_gallery);
        Intent pick = main.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 8 by 8 JPEG written with ImageIO serves as the gallery photo, and the pick reply
        // carries its file Uri.
        File photo = new File(activity.getCacheDir(), "image_42.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        main.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        // Picking the photo starts the crop activity next. It is built from that intent, and
        // whatever result code and intent it holds right after setup are handed back to the main
        // activity.
        Intent crop = main.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        main.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        EditText caption = activity.findViewById(R.id.etPostCaption);
        caption.setText("Three steps between hurdles");
        main.clickMenuItem(R.id.menu_post);
        idle();

        // The first post whose profileId is the new uid must hold the caption, type photo, the
        // profile's userName and the device token.
        Map<String, Object> post = where("post", "profileId", me).get(0);
        assertEquals("Three steps between hurdles", post.get("caption"));
        assertEquals("photo", post.get("type"));
        assertEquals("annl", post.get("userName"));
        // The token is read from the preferences file named by App.PREF_KEY_USER_TOKEN, under the
        // key token. If it were empty, an empty receiverToken would also pass the equality check,
        // hence the assertFalse first.
        String token = activity.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE).getString("token", "");
        assertFalse(token.isEmpty());
        assertEquals(token, post.get("receiverToken"));
        String path = Uri.parse((String) post.get("imageUrl")).getPath();
        // The imageUrl is a file Uri whose path lies under a postPhoto folder and exists on disk.
        assertTrue(path.contains("/postPhoto/") && new File(path).exists());
        // After posting, the caption box is cleared and the first tab is selected again.
        assertEquals("", caption.getText().toString());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        RecyclerView feed = activity.findViewById(R.id.rvPosts);
        // The feed is measured and laid out at 480 by 2000 pixels so RecyclerView binds its rows;
        // without a layout pass findViewHolderForAdapterPosition returns null.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 2000);
        // The new post is expected at adapter position 1, not 0.
        TextView first = feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message);
        assertEquals("Three steps between hurdles", first.getText().toString());
    }

    /**
     * Only CAMERA is granted, so the tap also asks for storage, which the test refuses; the photo
     * must still reach the crop and the preview.
     */
    @Test
    public void cameraPhotoWithoutStorageAccessIsCroppedAndPreviewed() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = openPostTab();
        ShadowActivity main = shadowOf(activity);
        main.clickMenuItem(R.id.menu_camera);
        // The tap starts the capture, then the storage request; the latest start comes out first.
        main.getNextStartedActivityForResult();
        Intent capture = main.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The same tap asks for storage too, which is refused (as on Android 13 and up).
        activity.onRequestPermissionsResult(main.getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});

        File shot = new File(activity.getCacheDir(), "shot.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        main.receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(shot.getPath())));
        idle();
        Intent crop = main.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        main.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView preview = activity.findViewById(R.id.ivSelectedPhoto);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview holds an image 8 pixels wide, the size of the shot.
        assertEquals(8, preview.getDrawable().getIntrinsicWidth());

        // A camera app that answers without a photo leaves the screen as it was.
        main.clickMenuItem(R.id.menu_camera);
        // On the second tap the first intent popped is already the capture, so no second storage
        // request is expected.
        capture = main.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        main.receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        // A reply without data starts no crop activity, and the preview keeps the 8-pixel image
        // from before.
        assertNull(main.getNextStartedActivityForResult());
        assertEquals(8, preview.getDrawable().getIntrinsicWidth());
    }

    /**
     * Both hurdlers pick the same content Uri, media id 42, served with different bytes: a single
     * 1 for the first and a single 2 for the second. Each post's stored file must hold its own
     * byte, so the second upload may not overwrite the first.
     */
    @Test
    public void galleryVideosWithTheSameMediaIdFromTwoHurdlersKeepTheirOwnFiles() throws IOException {
        Uri video = Uri.parse("content://media/external/video/media/42");
        String ann = postVideo("ann@track.example", video, new byte[] {1});
        String bo = postVideo("bo@track.example", video, new byte[] {2});
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(Uri.parse(
                (String) where("post", "profileId", ann).get(0).get("imageUrl")).getPath()).toPath()));
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(new File(Uri.parse(
                (String) where("post", "profileId", bo).get(0).get("imageUrl")).getPath()).toPath()));
    }

    /**
     * Signs up a new account, gives it a complete profile, opens the post tab, serves the given
     * bytes for the video Uri, picks it from the gallery and posts with a caption. No crop reply
     * is given here, unlike in the photo tests. Returns the new uid after checking that the post
     * was stored with type video.
     */
    private static String postVideo(String email, Uri video, byte[] bytes) {
        String me = signUp(email, "secret1");
        put("hurdlers", me, user("annl", "firstName", "Ann", "lastName", "Lee", "imageUrl", "https://media.example/a.jpg"));
        MainActivity activity = openPostTab();
        ShadowActivity main = shadowOf(activity);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(video, () -> new ByteArrayInputStream(bytes));
        main.clickMenuItem(R.id.menu_gallery);
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(video));
        ((EditText) activity.findViewById(R.id.etPostCaption)).setText("Race day");
        main.clickMenuItem(R.id.menu_post);
        idle();
        assertEquals("video", where("post", "profileId", me).get(0).get("type"));
        return me;
    }
}
