/*
 * Lets a signed-in user pick a photo or video from the gallery, or take a camera photo, then
 * preview it, add a caption and publish it as a post. Menu items start every action. Gallery and
 * camera results come back through onActivityResult, which sets the shared theUri and postType
 * fields: photos go through the crop screen, and videos play in an ExoPlayer preview. Posting
 * checks sign-in, the cached profile fields, the picked media and the caption. It then uploads the
 * file to Firebase Storage, gets its download URL, makes sure a messaging token is cached, writes
 * a Firestore post document and goes home. A pick must therefore come before submitPost for
 * anything to upload.
 */
package com.priteza.unlimited.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.storage.FirebaseStorage
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.MainActivity
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.onboarding.OnboardingActivity
import com.lorrizo.hurdlex.util.ViewModeUtils
import com.theartofdev.edmodo.cropper.CropImage

import java.io.ByteArrayOutputStream

class CreatePostFragment : Fragment(){

    /**
     * Starts as Uri.EMPTY. onActivityResult replaces it with a picked, cropped or captured URI,
     * and submitPost's empty check on its string form is what separates a picked item from none.
     */
    var theUri: Uri = Uri.EMPTY
    lateinit var etCaption: EditText
    lateinit var pbLoading: ProgressBar
    lateinit var ivProfilePhoto: ImageView
    lateinit var ivSelectedImage: ImageView
    /**
     * Shown only while a video is selected; the image preview and this view are toggled as a pair.
     */
    lateinit var vvSelectedVideo: PlayerView
    /**
     * Rebuilt each time onCreateOptionsMenu runs.
     */
    private var viewModeUtils: ViewModeUtils? = null
    /**
     * Stays unset until the first video is picked. A new player replaces it on each pick, so every
     * read is guarded with isInitialized, because reading an unset lateinit throws.
     */
    lateinit var player: SimpleExoPlayer
    var storage: FirebaseStorage = FirebaseStorage.getInstance()
    /**
     * Set to "photo" or "video" by onActivityResult. uploadPost takes the video branch for any
     * value other than "photo".
     */
    var postType = ""

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player's decoders when the view goes away; the guard skips this when no
        // video was ever picked.
        if (::player.isInitialized) player.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so none of the gallery, camera or post actions could start.
        setHasOptionsMenu(true)
    }

    /**
     * Binds the views the other methods use and shows the profile photo URL cached in shared
     * preferences, with the placeholder drawn until Glide finishes loading.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_post, container, false)


        ivSelectedImage = view.findViewById(R.id.ivSelectedPhoto)
        ivProfilePhoto = view.findViewById(R.id.ivProfilePhoto)
        vvSelectedVideo = view.findViewById(R.id.vvVideo_feed)
        // The safe call yields null when the fragment has no activity, and then the photo URL is
        // null as well.
        val sp = activity?.getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE)
        val profilePhotoURL = sp?.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "")
        Glide.with(this)
            .load(profilePhotoURL)
            .placeholder(R.drawable.no_photo_hurdlex)
            .centerCrop()
            .into(ivProfilePhoto)
        pbLoading = view.findViewById(R.id.pbLoading)
        etCaption = view.findViewById(R.id.etPostCaption)
        return view
    }

    /**
     * Runs three checks in order: signed in, profile fields cached, then media and caption
     * present. Only when all three pass does it hand theUri to uploadPost.
     */
    private fun submitPost() {
        if (FirebaseAuth.getInstance().currentUser == null) {
            // A signed-out user gets this dialog. "OK" opens onboarding and "Not Now" just
            // dismisses it, so nothing is uploaded in either case.
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage("Log in or create an account to post on Hurdlex")
                .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _ , _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        activity?.startActivity(intent)
                    }
                .setNegativeButton("Not Now") { _ , _ ->
                }
            val dialog = builder.create()
            dialog.show()
        } else {
            // The spinner is shown before the checks. Each failing branch hides it again, and the
            // success path leaves it visible until goHome.
            pbLoading.visibility = View.VISIBLE
            val sharedPref = activity?.getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE)
            // toString() runs on the possibly null result of the safe call. With no activity, the
            // value becomes the four-letter text "null", which passes the isEmpty check below.
            val firstName = sharedPref?.getString(App.PREF_KEY_FIRSTNAME, "").toString()
            val lastName = sharedPref?.getString(App.PREF_KEY_LASTNAME, "").toString()
            val userName = sharedPref?.getString(App.PREF_KEY_USERNAME, "").toString()
            val profilePhotoURL = sharedPref?.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
            // All four cached profile values must be non-empty; these same values are copied into
            // the post document later.
            if (firstName.isEmpty() || lastName.isEmpty() || userName.isEmpty() || profilePhotoURL.isEmpty()) {
                pbLoading.visibility = View.GONE
                showIncompleteProfileDialog()
            } else if (theUri.toString().isEmpty() || etCaption.text.toString().isEmpty()){
                    pbLoading.visibility = View.GONE
                    showMissingDataDialog()}
            else {
                uploadPost(theUri)
            }
        }
    }

    /**
     * Opens a picker whose result returns under request code 2000, which onActivityResult routes
     * to the photo or video branch.
     */
    private fun openGallery() {
        val i: Intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        i.type = "image/* video/*"
        // This extra is measured in seconds, so the request asks for videos of at most 60 seconds.
        val MAX_VIDEO_DURATION = 60
        i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_VIDEO_DURATION)
        // gallery pick request
        startActivityForResult(i, 2000)
    }

    /**
     * Both checks run one after the other. requestCameraPermission launches the capture as soon as
     * camera access is held, whatever the storage check then does.
     */
    private fun openCamera() {
            requestCameraPermission()
            requestStoragePermission()
    }

    /**
     * When camera access is held, starts the capture activity under code 3000; that same code is
     * also used for the camera permission request. When access is missing, the request is made
     * only if no rationale is due; otherwise the method returns without asking or showing
     * anything.
     */
    fun requestCameraPermission() {
        // context!! throws if the fragment is detached, and the casts below assume the fragment's
        // context is its hosting Activity.
        val permissionCheckCamera = ContextCompat.checkSelfPermission(context!!,
                Manifest.permission.CAMERA)

        if(permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale((context as Activity?)!!,
                            Manifest.permission.CAMERA)) {
               ActivityCompat.requestPermissions((context as Activity?)!!,
                        arrayOf(Manifest.permission.CAMERA),
                        3000)
            }
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(takePictureIntent, 3000)
        }
    }

    /**
     * Only requests WRITE_EXTERNAL_STORAGE under code 4000 and never launches anything itself;
     * when the permission is already held it does nothing.
     */
    fun requestStoragePermission() {
        val permissionCheckStorage = ContextCompat.checkSelfPermission(context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if(permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {

            if(!ActivityCompat.shouldShowRequestPermissionRationale((context as Activity?)!!,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((context as Activity?)!!,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4000)
            }

        }
    }

    /**
     * Camera granted leads to the storage check, or to the camera when storage is already held;
     * storage granted re-enters openCamera, which checks both again and opens the camera once
     * camera permission is held. An empty grantResults array counts as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The codes match those passed by requestCameraPermission (3000) and
        // requestStoragePermission (4000); any other code is ignored.
        when(requestCode) {
            // camera permission
            3000 -> if(grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) openCamera() else requestStoragePermission()
            } else {
                Toast.makeText(context, "Camera access is needed to take a photo", Toast.LENGTH_LONG).show()
            }

            // storage permission
            4000 -> if(grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                Toast.makeText(context, "Storage access is needed to take a photo", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The three request-code checks are separate ifs, not an else chain. Each result matches at
     * most one of them because the codes differ.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // crop result
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // On success the cropped file becomes the post media and the image preview replaces
            // any video preview. A cancelled crop leaves the earlier selection untouched.
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                theUri = resultUri
                postType = "photo"
                ivSelectedImage.setImageURI(resultUri)
                ivSelectedImage.visibility = View.VISIBLE
                vvSelectedVideo.visibility = View.GONE

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(context, "Error cropping image", Toast.LENGTH_SHORT).show()
            }
        }
        if (data != null && requestCode == 2000) {
            if (data.data.toString().contains("image")) {
                postType = "photo"
                theUri = data.data!!
                // A gallery photo is not previewed yet: it opens the crop screen, and the crop
                // result branch above swaps theUri for the cropped file and shows it.
                activity?.let { CropImage.activity(theUri).start(it) }
            } else if (data.data.toString().contains("video")) {
                postType = "video"
                theUri = data.data!!
                val item = MediaItem.fromUri(theUri)
                // A new player is built for each picked video, the previous one released, and plays
                // muted of controls, since useController is false.
                if (::player.isInitialized) player.release()
                // The safe call combined with !! throws if the fragment has no context at this
                // point.
                player = context?.let { SimpleExoPlayer.Builder(it).build() }!!
                player.setMediaItem(item)
                ivSelectedImage.visibility = View.GONE
                vvSelectedVideo.visibility = View.VISIBLE
                vvSelectedVideo.player = player
                vvSelectedVideo.useController = false
                // prepare() loads the media item, and play() starts the preview as soon as it is
                // ready.
                player.prepare()
                player.play()
            }
        }
        // Code 3000 here is the capture result. The thumbnail bitmap is saved into the media store
        // to get a URI, then sent through the same crop screen as gallery photos.
        if (data != null && requestCode == 3000) {
            var photoUri: Uri? = null
            context?.let {
                // The capture intent returns a thumbnail Bitmap in the "data" extra, not a
                // full-size file; without it there is nothing to crop.
                val photo = data.extras?.get("data") as Bitmap? ?: return
                photoUri = getImageUri(it, photo)
            }
            activity?.let { CropImage.activity(photoUri).start(it) }
        }
    }

    /**
     * MediaStore.Images.Media.insertImage saves the bitmap into the shared image collection under
     * the title "Title" and returns a content URI string, which is parsed so the cropper can open
     * it. Each capture therefore adds a new gallery entry.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Each menu item is checked on its own. The return value always comes from the superclass,
     * whose default reports the click as not consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menu_gallery) {
            openGallery()
        }
        if(item.itemId == R.id.menu_camera) {
            openCamera()
        }
        if (item.itemId == R.id.menu_post) {
            submitPost()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The ViewModeUtils items are inflated into the same menu before this fragment's own
        // gallery, camera and post items.
        viewModeUtils = ViewModeUtils(context, javaClass)
        viewModeUtils!!.inflateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_post, menu)
    }

    /**
     * Both branches follow the same chain: putFile, then the file's download URL, then the token
     * check, then a new Firestore document. They differ only in the storage path and the "type"
     * value.
     */
    private fun uploadPost(imageUri: Uri) {
        if (postType == "photo") {

            // Upload
            val storage = FirebaseStorage.getInstance()

            val storageRef = storage.getReference()
            // The object name is the URI's last path segment plus ".jpg"; for example, a segment
            // "42" is stored as "postPhoto/42.jpg".
            val fileReference = storageRef.child("postPhoto/" + imageUri.lastPathSegment + ".jpg")
            val sp: SharedPreferences? = activity?.getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE)
            fileReference.putFile(imageUri)
                    .addOnSuccessListener { taskSnapshot ->
                    taskSnapshot.metadata!!.reference!!.downloadUrl.addOnSuccessListener() { uri ->
                        var user_token = ""
                        // The token lives in its own preferences file named by
                        // App.PREF_KEY_USER_TOKEN. The check is also true when context is null,
                        // because the safe chain then yields null.
                        if(context?.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE)?.getString("token", user_token).isNullOrEmpty()) {
                            // With no cached token, a new instance ID token is fetched and cached
                            // before the post is written. If the fetch fails, the listener returns
                            // without writing any document.
                            FirebaseInstanceId.getInstance().instanceId
                                    .addOnCompleteListener(OnCompleteListener { task ->
                                        if(!task.isSuccessful) {
                                            return@OnCompleteListener
                                        }
                                        user_token = task.result?.token.toString()
                                        context?.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE)
                                                ?.edit()?.putString("token", user_token)?.apply()

                                        val downloadUrl = uri.toString()
                                        //Using hash map
                                        val post: MutableMap<String, Any?> = HashMap()
                                        post["profileId"] = FirebaseAuth.getInstance().currentUser!!.uid
                                        post["imageUrl"] = downloadUrl
                                        post["caption"] = etCaption.text.toString()
                                        // A new post starts with zero likes. postDate is filled by
                                        // the Firestore server at write time, not by the device
                                        // clock.
                                        post["likes"] = 0
                                        post["type"] = "photo"
                                        post["profileImageUrl"] = sp?.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString().trim()
                                        post["firstName"] = sp?.getString(App.PREF_KEY_FIRSTNAME, "").toString().trim()
                                        post["lastName"] = sp?.getString(App.PREF_KEY_LASTNAME, "").toString().trim()
                                        post["userName"] = sp?.getString(App.PREF_KEY_USERNAME, "").toString().trim()
                                        post["receiverToken"] = user_token.trim()
                                        post["postDate"] = FieldValue.serverTimestamp()

                                        //Update Document
                                        FirebaseFirestore.getInstance().collection("post").document()
                                                .set(post)
                                                .addOnSuccessListener {
                                                    goHome()

                                                }
                                                .addOnFailureListener { e ->
                                                    Log.d(
                                                            "BUTTER",
                                                            "Error updating document",
                                                            e
                                                    )
                                                }
                                    })
                        }
                        else {
                            // The token cached by a previous post is reused, so no network token
                            // fetch is needed on this path.
                            user_token = context?.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE)?.getString("token", "").toString()
                            val downloadUrl = uri.toString()
                            //Using hash map
                            val post: MutableMap<String, Any?> = HashMap()
                            post["profileId"] = FirebaseAuth.getInstance().currentUser!!.uid
                            post["imageUrl"] = downloadUrl
                            post["caption"] = etCaption.text.toString()
                            post["likes"] = 0
                            post["profileImageUrl"] = sp?.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString().trim()
                            post["firstName"] = sp?.getString(App.PREF_KEY_FIRSTNAME, "").toString().trim()
                            post["lastName"] = sp?.getString(App.PREF_KEY_LASTNAME, "").toString().trim()
                            post["userName"] = sp?.getString(App.PREF_KEY_USERNAME, "").toString().trim()
                            post["receiverToken"] = user_token.trim()
                            post["postDate"] = FieldValue.serverTimestamp()
                            post["type"] = "photo"

                            //Update Document
                            FirebaseFirestore.getInstance().collection("post").document()
                                    .set(post)
                                    .addOnSuccessListener {
                                        // Only the cached-token branches clear the caption before
                                        // going home.
                                        etCaption.setText("")
                                        goHome()
                                    }
                                    .addOnFailureListener {
                                    }
                        }
                    }
                }
        } else {


            // Upload
            val storage = FirebaseStorage.getInstance()

            val storageRef = storage.getReference()
            // Videos are named under "postVideo/" by the poster's uid and the picked media id, with an
            // ".mp4" suffix, since media ids repeat across devices.
            val fileReference = storageRef.child("postVideo/" + FirebaseAuth.getInstance().currentUser!!.uid + "_" + imageUri.lastPathSegment + ".mp4")
            val sp: SharedPreferences? = activity?.getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE)
            // Same chain as the photo branch; the finished document differs only in "type" being
            // "video".
            fileReference.putFile(imageUri)
                    .addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.metadata!!.reference!!.downloadUrl.addOnSuccessListener() { uri ->
                            var user_token = ""
                            if(context?.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE)?.getString("token", user_token).isNullOrEmpty()) {
                                FirebaseInstanceId.getInstance().instanceId
                                        .addOnCompleteListener(OnCompleteListener { task ->
                                            if(!task.isSuccessful) {
                                                return@OnCompleteListener
                                            }
                                            user_token = task.result?.token.toString()
                                            context?.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE)
                                                    ?.edit()?.putString("token", user_token)?.apply()

                                            val downloadUrl = uri.toString()
                                            //Using hash map
                                            val post: MutableMap<String, Any?> = HashMap()
                                            post["profileId"] = FirebaseAuth.getInstance().currentUser!!.uid
                                            // The video's download URL is stored under "imageUrl",
                                            // the key photos also use, and "type" tells readers
                                            // which kind it is.
                                            post["imageUrl"] = downloadUrl
                                            post["caption"] = etCaption.text.toString()
                                            post["likes"] = 0
                                            post["profileImageUrl"] = sp?.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString().trim()
                                            post["firstName"] = sp?.getString(App.PREF_KEY_FIRSTNAME, "").toString().trim()
                                            post["lastName"] = sp?.getString(App.PREF_KEY_LASTNAME, "").toString().trim()
                                            post["userName"] = sp?.getString(App.PREF_KEY_USERNAME, "").toString().trim()
                                            post["receiverToken"] = user_token.trim()
                                            post["postDate"] = FieldValue.serverTimestamp()
                                            post["type"] = "video"
                                            //Update Document
                                            FirebaseFirestore.getInstance().collection("post").document()
                                                    .set(post)
                                                    .addOnSuccessListener {
                                                        goHome()
                                                    }
                                                    .addOnFailureListener { e ->
                                                        Log.d("BUTTER", "Error updating document", e)
                                                    }
                                        })

                            }
                            else {
                                // Reuses the cached token, as the photo branch does.
                                user_token = context?.getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE)?.getString("token", "").toString()
                                val downloadUrl = uri.toString()
                                //Using hash map
                                val post: MutableMap<String, Any?> = HashMap()
                                post["profileId"] = FirebaseAuth.getInstance().currentUser!!.uid
                                post["imageUrl"] = downloadUrl
                                post["caption"] = etCaption.text.toString()
                                post["likes"] = 0
                                post["profileImageUrl"] = sp?.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString().trim()
                                post["firstName"] = sp?.getString(App.PREF_KEY_FIRSTNAME, "").toString().trim()
                                post["lastName"] = sp?.getString(App.PREF_KEY_LASTNAME, "").toString().trim()
                                post["userName"] = sp?.getString(App.PREF_KEY_USERNAME, "").toString().trim()
                                post["receiverToken"] = user_token.trim()
                                post["postDate"] = FieldValue.serverTimestamp()
                                post["type"] = "video"

                                //Update Document
                                FirebaseFirestore.getInstance().collection("post").document()
                                        .set(post)
                                        .addOnSuccessListener {
                                            etCaption.setText("")
                                            goHome()
                                        }
                                        .addOnFailureListener {
                                        }
                            }
                        }
                    }
        }
    }
    /**
     * Hides the spinner that submitPost showed, then hands navigation to MainActivity.
     */
    private fun goHome() {
        pbLoading.setVisibility(View.GONE)
        MainActivity.navigateToHomeAndRefresh()
    }

    /**
     * Shown when media or caption is missing; "OK" only dismisses it and keeps the current
     * selection and caption.
     */
    private fun showMissingDataDialog() {
        var build = AlertDialog.Builder(requireContext())
        build.setTitle("Post incomplete")
        build.setMessage("Please add both a photo and caption to post!")
        build.setPositiveButton("OK"){ _, _ ->
        }
        val alertDialog: AlertDialog = build.create()
        alertDialog.show()
    }

    private fun showIncompleteProfileDialog() {
        val build = AlertDialog.Builder(requireContext())
        build.setTitle("Your profile is incomplete")
        build.setMessage("Please update your photo and information to post to Hurdlex!")
        // "OK" opens ProfileSettingsActivity so the missing name, username or photo can be filled
        // in before posting again.
        build.setPositiveButton("OK"){ _, _ ->
            val intent = Intent(context, ProfileSettingsActivity::class.java)
            activity?.startActivity(intent)
        }
        val alertDialog: AlertDialog = build.create()
        alertDialog.show()
    }
}
