/*
 * Edits the signed-in user's profile: it fills a form from SharedPreferences at App.PREF_LOCATION,
 * then writes changes both back to those preferences and to the user's document, keyed by
 * FirebaseAuth uid, in the Firestore "hurdlers" collection. Pressing update starts an asynchronous
 * username check in isValidUserName, which calls updateProfile only when the name is free or
 * already belongs to this user. updateProfile validates and saves the text fields, then, if a
 * gallery photo was picked, calls uploadProfilePhoto, which stores the image in Firebase Storage
 * and hands its download URL to saveImageUrlToFirebaseProfile. The fields selectedPattern,
 * imageuri and userPickedPhoto carry choices from the dialogs and the gallery result into that
 * save path.
 */
package com.priteza.unlimited.profile

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Waver
import com.lorrizo.hurdlex.util.Helper
import java.util.Locale

class ProfileSettingsActivity : AppCompatActivity() {
    lateinit var etFirstName: EditText
    lateinit var etLastName: EditText
    lateinit var etUserName: EditText
    lateinit var ivProfilePhoto: ImageView
    lateinit var toolbar: Toolbar

    /**
     * Written only by setIsValidUsername, which the shown code calls only with false when a taken
     * username is found; isValidUserName returns whatever value it holds at call time.
     */
    var userNameIsValid = false
    /**
     * Set true when the gallery returns an intent and false when it returns none; it gates the
     * upload at the end of updateProfile and decides whether the uploaded URL is saved.
     */
    var userPickedPhoto = false

    /**
     * The discipline written as "pattern"; it is never empty, because it comes from a non-empty
     * stored value, the default "Athlete", or one of the dialog options.
     */
    var selectedPattern = ""
    /**
     * Starts as Uri.EMPTY and is replaced by the gallery result's data URI, which may be null.
     */
    var imageuri: Uri? = Uri.EMPTY

    var instagramUsername = ""
    /**
     * Receives the uploaded photo's download URL, or the stored preference URL when no photo was
     * picked.
     */
    var profilePhotoLink = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_settings)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        etFirstName = findViewById(R.id.etFirstName)
        etLastName = findViewById(R.id.etLastName)
        etUserName = findViewById(R.id.etUserName)

        // The same preference file is written by updateProfile, saveImageUrlToFirebaseProfile and
        // saveInformationToDevice, so the form shows the last locally saved profile.
        val sharedPreferences = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)

        etFirstName.setText(sharedPreferences.getString(App.PREF_KEY_FIRSTNAME, ""))
        etLastName.setText(sharedPreferences.getString(App.PREF_KEY_LASTNAME, ""))
        etUserName.setText(sharedPreferences.getString(App.PREF_KEY_USERNAME, ""))
        // A stored pattern such as "Coach" becomes both selectedPattern and the button label; with
        // nothing stored, selectedPattern becomes "Athlete" while the button keeps its layout
        // text.
        if (!sharedPreferences.getString(App.PREF_KEY_PATTERN, "").isNullOrEmpty()) {
            selectedPattern = "${sharedPreferences.getString(App.PREF_KEY_PATTERN, "")}"
            findViewById<Button>(R.id.btnPattern).text =
                sharedPreferences.getString(App.PREF_KEY_PATTERN, "No Event Set")
        } else {
            selectedPattern = "Athlete"
        }
        findViewById<EditText>(R.id.etInstagram).setText(
            sharedPreferences.getString(
                App.PREF_KEY_INSTAGRAM_USERNAME,
                ""
            )
        )

        ivProfilePhoto = findViewById(R.id.profilePhoto)

        // Shows the stored photo URL center-cropped, with the placeholder drawable displayed until
        // the image loads.
        Glide.with(this)
            .load(sharedPreferences.getString(App.PREF_KEY_PROFILE_PHOTO_URL, ""))
            .placeholder(R.drawable.no_photo_hurdlex)
            .centerCrop()
            .into(ivProfilePhoto)

        ivProfilePhoto.setOnClickListener {
            openGallery()
        }

        findViewById<Button>(R.id.btnPattern).setOnClickListener {
            displayPatternDialog()
        }

        findViewById<Button>(R.id.btnUpdateProfile).setOnClickListener {
            // The typed name is lowercased and trimmed before the check, so " Jane_H " is looked
            // up as "jane_h", the same form updateProfile stores.
            isValidUserName(etUserName.text.toString().lowercase(Locale.getDefault()).trim())
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * When storage permission is missing it only asks for it with code 4000, and
     * onRequestPermissionsResult opens the picker once it is granted; otherwise it opens the image
     * picker right away.
     */
    private fun openGallery() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                4000
            )
        } else {
            startActivityForResult(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ), 4000
            )
        }
    }

    /**
     * Any non-null result intent counts as a pick, whatever the request or result code; the URI is
     * shown at once and then reloaded through Glide center-cropped. A result without an intent
     * clears userPickedPhoto, so a later update skips the upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            userPickedPhoto = true
            imageuri = data.data
            ivProfilePhoto.setImageURI(imageuri)
            Glide.with(applicationContext)
                .load(imageuri)
                .centerCrop()
                .into(ivProfilePhoto)
        } else {
            userPickedPhoto = false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The request code is not checked, so a grant for the code-0 request made in
        // uploadProfilePhoto also opens the picker here.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ), 4000
            )
        } else {
            Toast.makeText(
                this,
                "Storage access is needed to change your profile photo",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Every upload goes to profilePhoto/<uid>.jpg and replaces the previous file at that path; the
     * !! on currentUser throws if nobody is signed in.
     */
    private fun uploadProfilePhoto(imageUri: Uri) {
        val firebaseStorage = FirebaseStorage.getInstance()
        val storageReference: StorageReference = firebaseStorage.reference
        val currentUser = FirebaseAuth.getInstance().currentUser
        val fileReference =
            storageReference.child("profilePhoto/" + currentUser!!.uid + ".jpg")

        val sharedPreferences = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        // Nothing is uploaded unless Helper.hasPermissionToDownload returns true, and if write
        // permission is then missing the method asks for it with code 0 and returns, so the user
        // must press update again to upload.
        if (Helper.hasPermissionToDownload(this)) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    0
                ) // your request code
                return
            }
            // After putFile succeeds, the download URL is fetched from the upload's metadata
            // reference; failures of putFile show a toast, while the URL request has no failure
            // listener.
            fileReference.putFile(imageUri)
                .addOnSuccessListener { taskSnapshot ->
                    taskSnapshot.metadata!!.reference!!.downloadUrl
                        .addOnSuccessListener {
                            val url = it.toString()
                            val imageUrl = hashMapOf("imageUrl" to url)
                            profilePhotoLink = url

                            // If the pick flag was cleared while the upload ran, the new URL is
                            // discarded and profilePhotoLink falls back to the stored URL;
                            // otherwise the URL is saved to the profile.
                            if (!userPickedPhoto) {
                                profilePhotoLink = "${sharedPreferences.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "")}"
                            } else {
                                saveImageUrlToFirebaseProfile(url)
                            }
                        }
                }
                .addOnFailureListener { exception ->
                    Toast.makeText(this, "An error occurred, please try again.", Toast.LENGTH_LONG).show()
                }.addOnProgressListener {

                }
        }
    }

    /*
     * Add the profile photo's url to the user's FirebaseFirestore document for later retrieval
     */
    private fun saveImageUrlToFirebaseProfile(imageUrl: String) {
        // Uses update rather than set, so only imageUrl changes and the call fails if the user's
        // document does not exist yet.
        val hurdlersCollection = FirebaseFirestore.getInstance().collection("hurdlers")
        val currentUser = FirebaseAuth.getInstance().currentUser
        hurdlersCollection.document(currentUser!!.uid)
            .update("imageUrl", imageUrl)
            .addOnSuccessListener { documentReference: Void? ->
                Toast.makeText(
                    this,
                    "Profile Successfully Updated!",
                    Toast.LENGTH_LONG
                ).show()
                // updateProfile's success listener also calls finish, so the activity closes on
                // whichever write succeeds first.
                finish()
            }
            .addOnFailureListener { exception ->
                Toast.makeText(
                    this,
                    "An error occurred, please try again.",
                    Toast.LENGTH_LONG
                ).show()
            }

        // The URL is written locally right away, without waiting for the Firestore update to
        // succeed.
        val editor: SharedPreferences.Editor =
            applicationContext.getSharedPreferences(
                App.PREF_LOCATION,
                Context.MODE_PRIVATE
            ).edit()
        editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, imageUrl.trim())
        // commit writes synchronously, unlike the apply calls elsewhere.
        editor.commit()
    }

    private fun displayPatternDialog() {
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle("Select your discipline")
        val options = arrayOf("Hurdler", "Sprinter", "Jumper", "Coach")
        // A tap stores the chosen label, for example option 2 gives "Jumper", in both
        // selectedPattern and the button text that updateProfile reads later.
        mBuilder.setItems(options) { dialogInterface, option ->
            selectedPattern = options[option]
            findViewById<Button>(R.id.btnPattern).text = selectedPattern
        }
        val dialog = mBuilder.create()
        dialog.show()
    }

    private fun updateProfile() {
        // Since selectedPattern is never empty, in practice only the two name fields can send the
        // user to the warning dialog.
        if (etFirstName.text.toString().isNotEmpty() &&
            etLastName.text.toString().isNotEmpty() &&
            selectedPattern.isNotEmpty()
        ) {
            val data: MutableMap<String, Any> = HashMap()
            data["firstName"] = etFirstName.text.toString().trim()
            data["lastName"] = etLastName.text.toString().trim()
            data["pattern"] = selectedPattern
            data["userName"] = etUserName.text.toString().lowercase(Locale.getDefault()).trim()
            // The template yields the text "null" when no user is signed in; that text still goes
            // to the preferences below, while the Firestore write is skipped.
            data["id"] = "${FirebaseAuth.getInstance().currentUser?.uid}"
            data["instagram"] =
                findViewById<EditText>(R.id.etInstagram).text.toString().lowercase(Locale.getDefault()).trim()

            val editor: SharedPreferences.Editor =
                applicationContext.getSharedPreferences(
                    App.PREF_LOCATION,
                    Context.MODE_PRIVATE
                ).edit()
            editor.putString(App.PREF_KEY_FIRSTNAME, etFirstName.text.toString().trim())
            editor.putString(App.PREF_KEY_LASTNAME, etLastName.text.toString().trim())
            editor.putString(App.PREF_KEY_USERNAME, etUserName.text.toString().lowercase(Locale.getDefault()).trim())
            editor.putString(App.PREF_KEY_USER_ID, "${FirebaseAuth.getInstance().currentUser?.uid}")
            editor.putString(App.PREF_KEY_PATTERN, selectedPattern.trim())
            editor.putString(
                App.PREF_KEY_INSTAGRAM_USERNAME,
                findViewById<EditText>(
                    R.id.etInstagram
                ).text.toString().lowercase(Locale.getDefault()).trim()
            )

            // The stored pattern is taken from the button label, not from selectedPattern, and
            // this later put replaces the one made for the same key above. A label outside the
            // four options, such as "No Event Set", is stored as "Athlete".
            val patternType = when (findViewById<Button>(R.id.btnPattern).text) {
                "Hurdler" -> "Hurdler"
                "Sprinter" -> "Sprinter"
                "Jumper" -> "Jumper"
                "Coach" -> "Coach"
                else -> "Athlete"
            }

            editor.putString(App.PREF_KEY_PATTERN, patternType)
            // apply saves the preferences in the background; they change even if the Firestore
            // write below fails.
            editor.apply()

            // set with SetOptions.merge changes only the keys in data, so fields such as imageUrl
            // already on the document are kept.
            if (FirebaseAuth.getInstance().currentUser != null) {
                val hurdlersCollection = FirebaseFirestore.getInstance().collection("hurdlers")
                val currentUser = FirebaseAuth.getInstance().currentUser
                hurdlersCollection.document(currentUser!!.uid).set(data, SetOptions.merge())
                    .addOnSuccessListener { documentReference: Void? ->
                        Toast.makeText(this, "Profile successfully updated", Toast.LENGTH_LONG)
                            .show()

                        finish()
                    }
                    .addOnFailureListener { exception: Exception ->
                        Log.d("BUTTER", exception.toString())
                        Toast.makeText(this, "An error occurred, please try again.", Toast.LENGTH_LONG).show()
                    }
            }
        } else {
            // display a warning that prompts the user to try again
            val mBuilder = AlertDialog.Builder(this)
            mBuilder.setTitle(
                "Something is missing here..."
            )
            mBuilder.setMessage(
                "Please make sure to fill in all profile info, including your wave pattern!"
            )
            mBuilder.setPositiveButton(
                "OK"
            ) { dialogInterface, i -> }
            val dialog = mBuilder.create()
            dialog.show()
            return
        }

        // Reached only when the required fields are filled, so a picked photo is not uploaded
        // while the missing-field dialog shows.
        if (userPickedPhoto && imageuri != null && imageuri.toString().isNotEmpty()) {
            // The upload starts as soon as the Firestore write is queued, without waiting for its
            // result, so the two run at the same time.
            uploadProfilePhoto(imageuri!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity; logout blanks the saved profile and signs out.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_logout -> {
                // Every field is set to an empty string, and saveInformationToDevice skips an
                // empty image URL, so the stored photo URL survives logout while the other saved
                // fields become empty.
                val waver: Waver = Waver()
                waver.setImageUrl("")
                waver.setInstagram("")
                waver.setUsername("")
                waver.setLastName("")
                waver.setFirstName("")
                waver.setName("")
                waver.setId("")
                waver.setPattern("")
                saveInformationToDevice(waver)
                logout()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile_settings, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun logout() {
        FirebaseAuth.getInstance().signOut()
        finish()
    }

    /**
     * Looks up documents whose userName equals the desired name and decides in the success
     * listener. Only the first match is inspected: if its "id" or "uid" equals the current uid,
     * the name is treated as the user's own and saved; any other match shows the taken dialog.
     * With no match, or when the typed name equals the stored username, updateProfile runs
     * directly.
     */
    private fun isValidUserName(desiredUsername: String): Boolean {
        val sharedPreferences = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        // first check to see if this username is taken or not
        val hurdlersCollection = FirebaseFirestore.getInstance().collection("hurdlers")
        hurdlersCollection
            .whereEqualTo("userName", desiredUsername)
            .get()
            .addOnSuccessListener { querySnapshot: QuerySnapshot ->
                if (querySnapshot.documents.size != 0 &&
                    etUserName.text.toString().lowercase(Locale.getDefault()).trim() != sharedPreferences.getString(App.PREF_KEY_USERNAME, "")
                ) {

                    if (querySnapshot.documents[0].getString("id") == FirebaseAuth.getInstance().uid ||
                        querySnapshot.documents[0].getString("uid") == FirebaseAuth.getInstance().uid) {
                        Log.d("BUTTER", "THIS IS YOUR ORIGINAL USERNAME")
                        updateProfile()
                        return@addOnSuccessListener
                    }

                    Log.d("BUTTER", "USERNAME NOT AVAILABLE")
                    setIsValidUsername(false)
                    // display a warning that prompts the user to try again
                    val mBuilder = AlertDialog.Builder(this)
                    mBuilder.setTitle("Error")
                    mBuilder.setMessage(
                        "This username has been taken!"
                    )
                    mBuilder.setPositiveButton(
                        "OK"
                    ) { dialogInterface, i -> }
                    val dialog = mBuilder.create()
                    dialog.show()
                    return@addOnSuccessListener
                }

                updateProfile()
                Log.d("BUTTER", "USERNAME AVAILABLE")
            }
            .addOnFailureListener { exception ->
                val mBuilder = AlertDialog.Builder(this)
                mBuilder.setTitle("Error")
                mBuilder.setMessage(
                    "An unknown error occurred"
                )
                mBuilder.setPositiveButton(
                    "OK"
                ) { dialogInterface, i -> }
                val dialog = mBuilder.create()
                dialog.show()
            }
        // The query finishes later, so this returns the field's value from before the result is
        // known.
        return this.userNameIsValid
    }

    private fun setIsValidUsername(isValid: Boolean) {
        this.userNameIsValid = isValid
    }

    /*
        Adds a Hurdler to the FirebaseFirestore database, associating the user's FireBaseAuth Id
        with the Hurdler object by storing it as a field key-value pair in the "id" field

        This will store the user's username, pattern, and id on the Firebase Database.
     */
    private fun addWaverToDatabase(user: FirebaseUser) {
        // Unlike updateProfile, this stores the raw text without trimming or lowercasing and
        // replaces the whole document because set is called
        // without merge.
        val waver = Waver(user.uid, etUserName.text.toString(), this.selectedPattern)
        val data = HashMap<String, Any>()
        data["id"] = "${waver.getId()}"
        data["userName"] = etUserName.text.toString()
        data["pattern"] = "${waver.getPattern()}"
        data["firstName"] = etFirstName.text.toString()
        data["lastName"] = etLastName.text.toString()
        data["instagram"] = findViewById<EditText>(R.id.etInstagram).text.toString()

        waver.setFirstName(etFirstName.text.toString())
        waver.setLastName(etLastName.text.toString())
        waver.setUsername(etUserName.text.toString())
        waver.setInstagram(findViewById<EditText>(R.id.etInstagram).text.toString())
        if (profilePhotoLink.isNotEmpty()) {
            waver.setImageUrl(profilePhotoLink)
        }

        val hurdlersCollection = FirebaseFirestore.getInstance().collection("hurdlers")
        hurdlersCollection.document(user.uid).set(data).addOnSuccessListener { documentReference: Void? ->
            saveInformationToDevice(waver)
            finish()
        }
        .addOnFailureListener { exception ->

        }
    }

    /**
     * Copies each Waver field into the shared preferences that onCreate reads. The image URL is
     * written only when it is non-empty, so a blank URL does not erase a saved photo; the !!
     * throws if getImageUrl returns null.
     */
    private fun saveInformationToDevice(waver: Waver) {
        //store the current user's information on the device
        val editor: SharedPreferences.Editor =
            applicationContext.getSharedPreferences(
                App.PREF_LOCATION,
                Context.MODE_PRIVATE
            ).edit()
        editor.putString(App.PREF_KEY_FIRSTNAME, waver.getFirstName())
        editor.putString(App.PREF_KEY_LASTNAME, waver.getLastName())
        editor.putString(App.PREF_KEY_USERNAME, waver.getUsername())
        editor.putString(App.PREF_KEY_USER_ID, waver.getId())
        editor.putString(App.PREF_KEY_PATTERN, waver.getPattern())
        editor.putString(App.PREF_KEY_INSTAGRAM_USERNAME, waver.getInstagram())
        if (waver.getImageUrl()!!.isNotEmpty()) {
            editor.putString(App.PREF_KEY_PROFILE_PHOTO_URL, waver.getImageUrl())
        }
        // apply writes the preferences in the background, so the call returns before they reach
        // disk.
        editor.apply()
    }
}
