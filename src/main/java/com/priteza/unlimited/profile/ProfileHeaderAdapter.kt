/*
 * Shows one profile header row: it binds the name, pattern, photo and the counts handed in by the
 * caller, and runs a follow button that switches between following and unfollowing. A follow adds
 * entries to two Firestore arrays in "hurdlers", the current user's "following" and the profile's
 * "followers". When the profile's side succeeds, getToken reads the profile's token,
 * addNotification stores a "notifications" document, and sendPushNotification calls the
 * "sendNotification" callable, in that order. The isFollowing flag is shared by binding and the
 * click handler. The functions field is set during binding, before any click can reach the push
 * call.
 */
package com.priteza.unlimited.profile

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.storage.FirebaseStorage
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Waver
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * The counts are shown exactly as passed in. Nothing in this class reloads them from Firestore.
 */
class ProfileHeaderAdapter(val waver: Waver, val score: Double, var scoreCount: Int,
                           var followersCount: Int, var followingCount: Int, var postsCount: Int,
                           val context: Context) :
        RecyclerView.Adapter<ProfileHeaderViewHolder>() {


    val profile: Waver = waver
    /**
     * Set in onBindViewHolder. The follow button only gets its listener there, so
     * sendPushNotification never runs before this field is assigned.
     */
    private lateinit var functions: FirebaseFunctions

    /**
     * Both values are copied once when the adapter is built. If scoreCount is changed later,
     * numberOfRatings keeps the original number.
     */
    val rateAverage: Double = score
    val numberOfRatings: Int = scoreCount

    /**
     * Starts false and is flipped only by followWaver and by the YES branch of the unfollow
     * dialog. It decides the button style on bind and which branch a click takes.
     */
    var isFollowing : Boolean = false
    /**
     * Filled by getToken from the profile document. If that document has no string "token", this
     * stays "" and the empty value is still sent with the notification.
     */
    private var token = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileHeaderViewHolder {
        return ProfileHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.row_profile_header, parent, false))
    }

    override fun getItemCount(): Int {
        // There is a single header row, so position is always 0.
        return 1
    }

    private fun setEmptyView() {

    }

    override fun onBindViewHolder(holder: ProfileHeaderViewHolder, position: Int) {

        // With "#.00" and CEILING, 4.321 becomes "4.33" and 0.5 becomes ".50", because no integer
        // digit is required.
        val df = DecimalFormat("#.00")
        df.setRoundingMode(RoundingMode.CEILING)

        functions = FirebaseFunctions.getInstance()

        holder.tvFullname.text = profile.firstName.toString() + " " + profile.lastName.toString()
        holder.tvPattern.text = profile.pattern

        Glide.with(context)
                .load(waver.imageUrl)
                .placeholder(R.drawable.no_photo_hurdlex)
                .centerCrop()
                .into(holder.ivProfilePhoto)
        holder.ivProfilePhoto.visibility = View.VISIBLE

        holder.tvPostCount.text = postsCount.toString()
        holder.tvFollowersCount.text = followersCount.toString()
        holder.tvFollowingCount.text = followingCount.toString()

        // Only the following state is restyled here. The not-following look comes from the layout
        // itself.
        if (isFollowing){
            holder.btnFollow.text = "FOLLOWING"
            holder.btnFollow.background = ContextCompat.getDrawable(context, R.drawable.profile_button_filled)
            holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        holder.btnFollow.setOnClickListener{

            // The flag is read when the click happens, so earlier clicks on the same row are
            // reflected.
            if (isFollowing){
                unFollowWaver(holder.btnFollow)
            } else {
                followWaver(holder.btnFollow)
            }
        }

        // Both count views open FollowersActivity with the profile id. The "type" extra chooses
        // which list is shown.
        holder.tvFollowingCount.setOnClickListener{
            val i = Intent(context, FollowersActivity::class.java)
            i.putExtra("profile_id", profile.id)
            i.putExtra("type", "followers")
            context.startActivity(i)
        }

        holder.tvFollowersCount.setOnClickListener{
            val i = Intent(context, FollowersActivity::class.java)
            i.putExtra("profile_id", profile.id)
            i.putExtra("type", "following")
            context.startActivity(i)
        }
    }

    private fun followWaver(button: Button){

        // With no signed-in user or no profile id, nothing is written and the button and flag stay
        // unchanged.
        if (FirebaseAuth.getInstance().currentUser == null) return
        if (profile.id.isNullOrEmpty()) return

        val db = FirebaseFirestore.getInstance()
                .collection("hurdlers")

        // This update and the next one run independently, and neither waits for the other. Because
        // arrayUnion is used, following again leaves only one entry in each array.
        db.document(FirebaseAuth.getInstance().currentUser!!.uid)
                .update("following", FieldValue.arrayUnion(profile.id!!))
                .addOnSuccessListener {

                }
                .addOnFailureListener {

                }

        FirebaseFirestore.getInstance().collection("hurdlers")
                .document(profile.id!!)
                .update("followers", FieldValue.arrayUnion(FirebaseAuth.getInstance().currentUser!!.uid))
                .addOnSuccessListener {
                    // The notification is sent only after the profile's followers array accepts
                    // the current user, not after the current user's own following update, and
                    // once the profile's token has been read.
                    getToken()
                }
                .addOnFailureListener {
                    Log.d("BUTTER", "FAILED ADDING ITEM LIKE")
                }
        // The button and flag change at once, before either write completes. They change the same
        // way whether or not the writes later succeed.
        button.text = "FOLLOWING"
        button.background = ContextCompat.getDrawable(context, R.drawable.profile_button_filled)
        button.setTextColor(ContextCompat.getColor(context, R.color.white))
        isFollowing = true
    }

    private fun unFollowWaver(button: Button){

        // Unfollowing needs confirmation. NO does nothing, so the row stays in the following
        // state.
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Unfollow ${profile.username}?")
        // Mirrors followWaver using arrayRemove. Removing a value that is not in the array leaves
        // the array as it was.
        builder.setPositiveButton("YES") {dialog, which ->
            FirebaseFirestore.getInstance()
                    .collection("hurdlers")
                    .document(FirebaseAuth.getInstance().currentUser!!.uid)
                    .update("following", FieldValue.arrayRemove(profile.id))
                    .addOnSuccessListener {
                        Log.d("BUTTER", "ITEM ADDED")
                    }
                    .addOnFailureListener {
                        Log.d("BUTTER", "FAILED ADDING ITEM LIKE")
                    }
            FirebaseFirestore.getInstance().collection("hurdlers")
                    .document(profile.id!!)
                    .update("followers", FieldValue.arrayRemove(FirebaseAuth.getInstance().currentUser!!.uid))
                    .addOnSuccessListener {
                        Log.d("BUTTER", "ITEM ADDED")
                    }
                    .addOnFailureListener {
                        Log.d("BUTTER", "FAILED ADDING ITEM LIKE")
                    }
            button.text = "FOLLOW"
            button.background = ContextCompat.getDrawable(context, R.drawable.profile_button)
            button.setTextColor(ContextCompat.getColor(context, R.color.myAccentColor))
            isFollowing = false
        }
        builder.setNegativeButton("NO") {dialog, which ->

        }

        val dialog: AlertDialog = builder.create()

        dialog.show()
    }

    /**
     * Stores the image at profilePhoto/<uid>.jpg, so each upload replaces the user's earlier file.
     * After the upload, the download URL is fetched and written in two independent steps: to the
     * Firestore "imageUrl" field and to the auth profile's photo URI.
     */
    private fun updloadProfilePhoto(imageUri: Uri){

        val storage = FirebaseStorage.getInstance()
        // Create a storage reference from our app
        val storageRef = storage.reference
        // Reference to the current user's profile photo
        val profileRef = storageRef.child("profilePhoto/" + FirebaseAuth.getInstance().currentUser!!.uid + ".jpg")

        profileRef.putFile(imageUri)
                .addOnSuccessListener { taskSnapshot ->
                    // Get a URL to the uploaded content
                    taskSnapshot.metadata!!.reference!!.downloadUrl.addOnSuccessListener {
                        val photoUrl = it.toString()

                        val hurdlerData = HashMap<String, String>()
                        hurdlerData.put("imageUrl", photoUrl)

                        val db = FirebaseFirestore.getInstance()
                                .collection("hurdlers")
                        db.document(FirebaseAuth.getInstance().currentUser!!.uid)
                                .update("imageUrl", photoUrl)
                                .addOnSuccessListener { Log.d("BUTTER", "DocumentSnapshot successfully updated!") }
                                .addOnFailureListener { e -> Log.d("BUTTER", "Error updating document", e) }

                        // Create a user request profile change
                        val user = FirebaseAuth.getInstance().currentUser
                        val profileUpdates = UserProfileChangeRequest.Builder()
                                .setPhotoUri(Uri.parse(photoUrl))
                                .build()

                        user!!.updateProfile(profileUpdates)

                    }
                }
    }

    /**
     * Builds the callable payload from the token read by getToken and the saved username. If no
     * username is saved, the title becomes "Someone followed you". continueWith turns the
     * callable's returned data into a String.
     */
    private fun sendPushNotification(): Task<String> {

        val prefLoc: SharedPreferences = context.getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)

        val data = hashMapOf(
                "postid" to "",
                "token" to token,
                "title" to prefLoc.getString(App.PREF_KEY_USERNAME, "Someone").toString() + " followed you",
                "body" to ""
        )

        return functions
                .getHttpsCallable("sendNotification")
                .call(data)
                .continueWith { task ->

                    val result = task.result?.data as String
                    result

                }
    }

    private fun addNotification(){
        val prefLoc : SharedPreferences = context.getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)

        // notificationDate is filled in by the server when the document is written. If no profile
        // photo URL is saved, profileImageUrl is stored as "".
        val data = hashMapOf(
                "postId" to "",
                "senderId" to FirebaseAuth.getInstance().currentUser!!.uid,
                "receiverId" to profile.id.toString(),
                "senderName" to prefLoc.getString(App.PREF_KEY_USERNAME, "Someone").toString(),
                "message" to " followed you!",
                "profileImageUrl" to prefLoc.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString(),
                "type" to "follow",
                "notificationDate" to FieldValue.serverTimestamp(),
                "receiverToken" to token,
                "postMediaUrl" to ""
        )

        // The push is sent only after the notification document has been added. When the callable
        // fails, only a FirebaseFunctionsException gets its message logged.
        FirebaseFirestore.getInstance()
                .collection("notifications")
                .add(data)
                .addOnSuccessListener {
                    sendPushNotification().addOnCompleteListener { task ->
                        if (!task.isSuccessful){
                            val e = task.exception
                            if (e is FirebaseFunctionsException){
                                Log.d("BUTTER", e.message.toString())
                            }
                        }
                    }
                }
    }

    /**
     * Reads the profile's token into the token field, then adds the follow notification, whose
     * document and push carry it.
     */
    private fun getToken() {

        val db = FirebaseFirestore.getInstance()
        // If the profile id is null, no read happens and no notification is created.
        profile.id?.let { id ->
            db.collection("hurdlers")
                    .document(id)
                    .get()
                    .addOnSuccessListener {
                        // A missing or non-string token leaves the field as it was, and
                        // addNotification still runs.
                        if (it.getString("token") != null) {
                            token = it.get("token") as String
                        }
                        addNotification()
                    }
        }
    }
}
