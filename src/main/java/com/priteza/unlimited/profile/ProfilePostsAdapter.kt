/*
 * Binds each Post in the list to a feed row that shows its author, caption, date, like count and a
 * banded average rating, and plays video posts through an ExoPlayer that is built on bind and
 * released when the row is recycled. Likes and ratings go to Firestore in two places, the
 * signed-in user's "hurdlers" document and the post's document. The shared post-id lists userLikes
 * and userRatings are updated at once, so a rebound row shows filled, disabled buttons. A like or
 * rating then runs in a fixed order: the post write succeeds, a document is added to
 * "notifications", the owner's token is fetched into the token field, and only then is the
 * "sendNotification" callable invoked with that token. Signed-out users get an "Account Required"
 * dialog that leads to onboarding instead of liking, rating, opening profiles or the options
 * sheet.
 */
package com.priteza.unlimited.profile

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.comments.AddCommentActivity
import com.lorrizo.hurdlex.model.Post
import com.lorrizo.hurdlex.onboarding.OnboardingActivity
import com.lorrizo.hurdlex.profile.PostsViewHolder
import com.lorrizo.hurdlex.profile.ProfileActivity

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * Rows are addressed by adapter position into items. likes and ratings are lists of post ids the
 * current user has already liked or rated. context is cast to ProfileActivity when deleting,
 * rating or opening the more-options sheet, so those actions need the adapter to be built with
 * that activity.
 */
class ProfilePostsAdapter(
    val items: ArrayList<Post>,
    val likes: ArrayList<String>,
    val ratings: ArrayList<String>,
    val context: Context
) : RecyclerView.Adapter<PostsViewHolder>() {

    /**
     * Refers to the same list passed in as likes, not a copy, so ids added on a like click are
     * also seen by whoever owns that list.
     */
    val userLikes = likes
    /**
     * Same list object as ratings; submitRating adds each newly rated post id here.
     */
    val userRatings = ratings
    /**
     * Shared by both push methods, which call the same "sendNotification" callable with different
     * titles and bodies.
     */
    var functions: FirebaseFunctions = FirebaseFunctions.getInstance()
    /**
     * Written by getToken and getRateToken once the recipient's document loads, and read straight
     * after by the push method each one calls; it holds only the most recently resolved token and
     * is shared by every row.
     */
    var token = ""
    /**
     * One animation instance, started on the like button after a like and on the rate button after
     * a score is picked.
     */
    var pop: Animation = AnimationUtils.loadAnimation(context, R.anim.pop)
    /**
     * Read once when the adapter is built, and null when nobody is signed in; each bind compares
     * it with the post's profile to decide whether the delete option appears.
     */
    val currentUserId = FirebaseAuth.getInstance().currentUser?.uid



    /**
     * The row is inflated against parent so its layout params resolve, with attachToRoot false
     * because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostsViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.fragment_fb_insta_row, parent, false)

        return PostsViewHolder(view)

    }

    /**
     * Every view state is set again on each bind because holders are reused across posts; click
     * listeners are replaced each time, and most of them read items[position] only when clicked.
     */
    override fun onBindViewHolder(holderPosts: PostsViewHolder, position: Int) {
        val currentItem = items[position]
        holderPosts.tvCaption?.text = currentItem?.caption
        holderPosts.tvUserName?.text = currentItem?.userName
        holderPosts.tvDate.text = currentItem.date
        // Shows the stored count field; tapping like below changes the icon and Firestore but
        // leaves this text as it was bound.
        holderPosts.likeCount.text = currentItem.likes.toString()
        // A new player is built on every bind and stored on the holder; onViewRecycled releases it.
        // For photo posts it is created but never given media.
        holderPosts.player = SimpleExoPlayer.Builder(context).build()

        //set rating title
        if (currentItem?.ratings!!.isNotEmpty()) {
            // The average is the plain mean of every stored score: ratings [4.0, 4.0, 5.0] sum to
            // 13.0 and divide by 3 to 4.333…, which formats as "4.34" and lands in the second
            // band.
            var average = 0.0
            val amountOfRatings = currentItem.ratings.size
            currentItem.ratings.forEach {
                average += it.toDouble()
            }
            // "#.00" always prints two decimals and drops a leading zero, and CEILING rounds any
            // remainder up, so 4.333… becomes 4.34 rather than 4.33.
            val df = DecimalFormat("#.00")
            df.roundingMode = RoundingMode.CEILING
            // Division by zero cannot happen here because this branch runs only for a non-empty
            // list.
            average /= amountOfRatings.toDouble()
            Log.d("AVGRATE", average.toString())
            // Bands: 4.5 and above, 3.0 up to 4.5, 2.0 up to 3.0, and 1.0 through 2.0. For example
            // [5.0, 4.0] averages 4.5 and shows the first band with "4.50".
            if (average >= 4.5) {
                holderPosts.tvRatings.text = "🏆 " + df.format(average)
            } else if (average >= 3.0 && average < 4.5) {
                holderPosts.tvRatings.text = "🥇 " + df.format(average)
            } else if (average >= 2.0 && average < 3.0) {
                holderPosts.tvRatings.text = "🥈 " + df.format(average)
            } else if (average >= 1.0 && average <= 2.0) {
                holderPosts.tvRatings.text = "🥉 " + df.format(average)
            }
        } else { //no ratings available yet
            holderPosts.tvRatings.text = "No ratings"
            holderPosts.tvRatings.setTextColor(ContextCompat.getColor(context, R.color.grey))
        }

        //if post belongs to current user show delete options
        if (currentItem.profile == currentUserId){
            holderPosts.ivPostOptions.visibility = View.VISIBLE
            holderPosts.ivPostOptions.setOnClickListener {
                // Deletion always goes through the confirmation dialog first; the post id is the
                // one captured at bind time.
                confirmDeletePost(currentItem.id)

            }
        } else {
            // GONE also removes the icon from layout, and is set here because a recycled row may
            // have shown it for an owned post.
            holderPosts.ivPostOptions.visibility = View.GONE
        }
        // Glide first shows a thumbnail at 10% of the image's size, then the full image, cropped
        // to fill the view.
        Glide.with(context)
            .load(currentItem.profileImageUrl)
            .thumbnail(0.1f)
            .centerCrop()
            .into(holderPosts.ivProfilePhoto)
        holderPosts.ivProfilePhoto.visibility = View.VISIBLE
        //show post image/video
        if (currentItem?.type == "photo") {
            holderPosts.vvVideo.visibility = View.GONE
            holderPosts.ivPostPhoto.visibility = View.VISIBLE
            holderPosts.ivMute.visibility = View.GONE

            // override(200, 200) asks Glide to decode the photo at 200 by 200 pixels before the
            // centre crop, keeping feed bitmaps small.
            Glide.with(context)
                .load(currentItem.imageUrl)
                .thumbnail(0.1f)
                .override(200, 200)
                .centerCrop()
                .into(holderPosts.ivPostPhoto)

        } else {
            holderPosts.ivPostPhoto.visibility = View.GONE
            holderPosts.vvVideo.visibility = View.VISIBLE
            holderPosts.ivMute.visibility = View.VISIBLE
            // Volume is handled by the holder; the adapter only routes the tap.
            holderPosts.ivMute.setOnClickListener {
                holderPosts.toggleVideoVolume()
            }

            val videoUri: Uri = Uri.parse(currentItem?.imageUrl)
            val mediaItem: MediaItem = MediaItem.fromUri(videoUri)

            // Repeat-all loops the clip, the built-in controller is hidden, and prepare() loads
            // the media; nothing here sets playWhenReady, so the surface tap below is what starts
            // playback.
            holderPosts.player.setMediaItem(mediaItem)
            holderPosts.player.repeatMode = Player.REPEAT_MODE_ALL
            holderPosts.vvVideo.player = holderPosts.player
            holderPosts.vvVideo.useController = false
            holderPosts.player.prepare()
        }

        // Tapping the video surface toggles between play and pause on whatever player is attached
        // to the view; when videoSurfaceView is null no listener is set.
        holderPosts.vvVideo.videoSurfaceView?.setOnClickListener {

            if (holderPosts.vvVideo.player?.isPlaying == true)
                holderPosts.vvVideo.player?.pause()
            else
                holderPosts.vvVideo.player?.play()

        }
        // Signed-in users open the author's profile, and the row's video is paused so it does not
        // keep playing behind the new screen; signed-out users are offered onboarding through a
        // dialog.
        holderPosts.ivProfilePhoto.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null){
                val intent = Intent(context, ProfileActivity::class.java)
                intent.putExtra("profile_id", items[position].profile)
                context.startActivity(intent)
                holderPosts.vvVideo.player?.pause()
            } else {
                // setCancelable(false) means back or an outside tap does not close it; only OK,
                // which opens onboarding, or Not Now dismisses it.
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Log in or sign up to view waver profiles")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now") { _, _ ->
                        // Dismiss the dialog
                    }
                val alert = builder.create()
                alert.show()
            }

        }
        //click rate button
        holderPosts.ivRatePost.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null){
                // The rate button view is passed so ratePost can fill, tint and disable it once a
                // score is picked.
                ratePost(items[position], holderPosts.ivRatePost)
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Log in or sign up to rate ${items[position].userName}'s post")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now") { _, _ ->
                        // Dismiss the dialog
                    }
                val alert = builder.create()
                alert.show()
            }

        }

        //set like and rate button
        var hasRatedPost = false
        // These bind-time flags are copied into the comment-screen intents below; a like or rating
        // made after bind does not change them.
        var hasLikedPost = false
        // userLikes and userRatings hold post ids. A match disables the button so the same user
        // cannot like or rate the post again from this row; otherwise a recycled row gets the
        // layout's unset look back.
        if (userLikes.contains(items[position].id)){
            holderPosts.ivLikePost.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_favorite_filled
                )
            )
            holderPosts.ivLikePost.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.fave
                ), PorterDuff.Mode.SRC_IN
            )
            // Disabling the button keeps its click listener below from firing again for a post
            // already liked.
            holderPosts.ivLikePost.isEnabled = false
            hasLikedPost = true
        } else {
            // clearColorFilter removes the tint left from a row previously bound to a liked post.
            holderPosts.ivLikePost.clearColorFilter()
            holderPosts.ivLikePost.isEnabled = true
        }
        // Same rule for ratings: a rated post's button is tinted, given the filled icon and
        // disabled.
        if (userRatings.contains(items[position].id)){
            holderPosts.ivRatePost.setColorFilter(ContextCompat.getColor(context,R.color.yellow),
                PorterDuff.Mode.SRC_IN)
            holderPosts.ivRatePost.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
            holderPosts.ivRatePost.isEnabled = false
            hasRatedPost = true
        } else {
            holderPosts.ivRatePost.clearColorFilter()
            holderPosts.ivRatePost.isEnabled = true
        }



        //click like button
        holderPosts.ivLikePost. setOnClickListener{view ->
            if (FirebaseAuth.getInstance().currentUser != null){
                // The button is filled, tinted and disabled before either Firestore write is sent;
                // the failure listeners below only log.
                holderPosts.ivLikePost.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_action_favorite_filled
                    )
                )
                holderPosts.ivLikePost.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.fave
                    ), PorterDuff.Mode.SRC_IN
                )
                view.startAnimation(pop)
                holderPosts.ivLikePost.isEnabled = false
                // Recording the id locally means a later bind of this post shows it liked without
                // reloading the list.
                userLikes.add(items[position].id)
                //save to current user's likes
                val hurdlersCollection = FirebaseFirestore.getInstance().collection("hurdlers")
                // Two independent writes follow: the post id goes into the user's "likes" array,
                // and the uid goes into the post's "likes_array". arrayUnion makes a repeated like
                // a no-op on each array. Only the post's write sends the notification.
                hurdlersCollection.document(FirebaseAuth.getInstance().currentUser!!.uid).update("likes", FieldValue.arrayUnion(items[position].id)).addOnSuccessListener(
                    OnSuccessListener<Void?> {
                        Log.d("BUTTER", "ITEM ADDED")
                    }).addOnFailureListener(OnFailureListener {
                    Log.d("BUTTER", "FAILED ADDING ITEM LIKE")
                })
                //save to main post
                val postsCollection = FirebaseFirestore.getInstance().collection("post")
                // The post write uses the signed-in uid, and its success is what starts the
                // notification chain.
                postsCollection.document(currentItem.id).update("likes_array", FieldValue.arrayUnion(FirebaseAuth.getInstance().currentUser!!.uid)).addOnSuccessListener(
                    OnSuccessListener<Void?> {
                        Log.d("BUTTER", "ITEM ADDED")
                        // sendNotification adds a "like" notification document and only then
                        // fetches the owner's token for the push.
                        sendNotification(items[position])
                    }).addOnFailureListener(OnFailureListener {
                    Log.d("BUTTER", "FAILED ADDING ITEM LIKE")
                })
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Log in or sign up to like posts and interact with other hurdlers")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now") { _, _ ->
                        // Dismiss the dialog
                    }
                val alert = builder.create()
                alert.show()
            }

        }

        //show more options sheet
        holderPosts.ivMoreOptions.setOnClickListener {
            // Signed-in users get the more-options sheet for the post; others see the same sign-up
            // dialog used by the like button.
            if (FirebaseAuth.getInstance().currentUser != null){
                showMoreOptions(items[position])
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Log in or sign up to like posts and interact with other hurdlers")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now") { _, _ ->
                        // Dismiss the dialog
                    }
                val alert = builder.create()
                alert.show()
            }

        }


        // The row, the photo and the comment icon all open AddCommentActivity with the post and
        // the two flags; putExtra with a Post needs Post to be Parcelable or Serializable.
        holderPosts.itemView.setOnClickListener{
            val intent = Intent(context, AddCommentActivity::class.java)
            intent.putExtra("post", items[position])
            intent.putExtra("hasRatedPost", hasRatedPost)
            intent.putExtra("hasLikedPost", hasLikedPost)
            context.startActivity(intent)
            // Pauses the row's video so it does not keep playing behind the comment screen.
            holderPosts.vvVideo.player?.pause()
        }
        // A clickable child view takes the tap itself instead of passing it to the row, so the
        // photo repeats the row's action.
        holderPosts.ivPostPhoto. setOnClickListener {
            val intent = Intent(context, AddCommentActivity::class.java)
            intent.putExtra("post", items[position])
            intent.putExtra("hasRatedPost", hasRatedPost)
            intent.putExtra("hasLikedPost", hasLikedPost)
            context.startActivity(intent)
            holderPosts.vvVideo.player?.pause()
        }
        //click to start add comment
        holderPosts.ivPostComment.setOnClickListener {
            val intent = Intent(context, AddCommentActivity::class.java)
            intent.putExtra("post", items[position])
            intent.putExtra("hasRatedPost", hasRatedPost)
            intent.putExtra("hasLikedPost", hasLikedPost)
            context.startActivity(intent)
            holderPosts.vvVideo.player?.pause()

        }
        // Pausing on detach stops a scrolled-off row's video from playing out of view. The first
        // bind of a holder adds the listener; later binds of the same itemView reuse it.
        if (!holderPosts.pausesOnDetach) holderPosts.itemView.addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
            // Detach happens when the row scrolls off screen or the list is torn down.
            override fun onViewDetachedFromWindow(v: View) {
                holderPosts.vvVideo.player?.pause()
            }

            override fun onViewAttachedToWindow(v: View) {
            }

        })
        holderPosts.pausesOnDetach = true

    }

    /**
     * Local state changes first: the score goes into post.ratings and the id into userRatings, so
     * a rebind shows the new average and a disabled rate button before any write finishes. Then
     * the id is added to the user's "ratings" array and, separately, the post document is read and
     * the score appended.
     */
    private fun submitRating(rating: Double, post: Post) {
        // Example: a post bound with [4.0] that gets 5.0 now holds [4.0, 5.0] and rebinds as 4.50
        // in the top band.
        post.ratings.add(rating)
        userRatings.add(post.id)
        val hurdlersCollection = FirebaseFirestore.getInstance().collection("hurdlers")
        // This write does not wait for or depend on the post update below; either one can succeed
        // alone.
        hurdlersCollection.document(FirebaseAuth.getInstance().currentUser!!.uid).update("ratings", FieldValue.arrayUnion(post.id)).addOnSuccessListener(
            OnSuccessListener<Void?> {
                Log.d("BUTTER RATE", "ITEM ADDED")
            }).addOnFailureListener(OnFailureListener {
            Log.d("BUTTER RATE", "FAILED ADDING ITEM LIKE")
        })
        //save to main post
        val postsCollection = FirebaseFirestore.getInstance().collection("post")
        // The rating is added to the list as stored now, not to the copy loaded with this screen,
        // so ratings others gave since are kept; a rater already in rates_array adds none. Both
        // fields go in a single update call, so the rater's uid and the list are written together.
        postsCollection.document(post.id).get().addOnSuccessListener { stored ->
            if ((stored.get("rates_array") as? List<*>)?.contains(FirebaseAuth.getInstance().currentUser?.uid) == true) return@addOnSuccessListener
            // A missing field, or one that is not a list, starts an empty list. Scores are kept as
            // a plain list rather than merged with arrayUnion, since arrayUnion would drop a
            // repeated value: stored [4, 5] with a new 4.0 becomes [4, 5, 4.0] here.
            val ratings = (stored.get("rates_array_integers") as? ArrayList<Number>) ?: ArrayList()
            ratings.add(rating)
            postsCollection.document(post.id).update("rates_array", FieldValue.arrayUnion(FirebaseAuth.getInstance().currentUser?.uid), "rates_array_integers", ratings).addOnSuccessListener(
                OnSuccessListener<Void?> {
                    Log.d("BUTTER RATE FRFRFR", "ITEMs ADDED")
                    // Only a successful post update sends the rate notification and records the id
                    // in App.ratings.
                    sendRateNotification(post, rating)
                    App.ratings.add(post.id)
                }).addOnFailureListener(OnFailureListener {
                Log.d("BUTTER RATE", "FAILED ADDING ITEM LIKE")
            })
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Releases the player that onBindViewHolder built for this holder, freeing its resources
     * before the next bind builds another.
     */
    override fun onViewRecycled(holder: PostsViewHolder) {
        holder.player.release()
    }

    /**
     * Deletes only the post document, then asks the hosting ProfileActivity to reload through
     * getProfile once Firestore confirms; no failure listener is attached.
     */
    private fun deletePost(postId: String) {
        val collectionReference = FirebaseFirestore.getInstance().collection("post")
        collectionReference.document(postId)
            .delete()
            .addOnSuccessListener{
                (context as ProfileActivity).getProfile()
            }

    }

    /**
     * The post is deleted only through the DELETE button; KEEP POST just closes the dialog, which
     * AlertDialog buttons do by default.
     */
    private fun confirmDeletePost(postId: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Delete this post?")
        builder.setMessage("You won't be able to get it back if you do!")

        // add the buttons
        builder.setPositiveButton("DELETE") { dialog, which ->
            deletePost(postId)
        }
        builder.setNegativeButton("KEEP POST") { dialog, which ->
        }
        val alertDialog: AlertDialog = builder.create()
        // show alert dialog
        alertDialog.show()
    }

    /**
     * Builds the in-app notification record for a like. Sender name and photo come from the app's
     * shared preferences, with the name falling back to "Someone" when none is stored, and the
     * date is filled in by the server. Only after the document is added does getToken look up the
     * owner's token and send the push.
     */
    private fun sendNotification(post: Post) {
        val sharedPref = context.getSharedPreferences(
            App.PREF_LOCATION,
            Context.MODE_PRIVATE
        )

        val mDatabase = FirebaseFirestore.getInstance()
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["postId"] = post.id
        hashMap["senderId"] = FirebaseAuth.getInstance().currentUser!!.uid
        hashMap["receiverId"] = post.profile
        hashMap["senderName"] = sharedPref.getString(App.PREF_KEY_USERNAME, "Someone").toString()
        // Likes carry no message text; the rate version puts the score here instead.
        hashMap["message"] = ""
        hashMap["profileImageUrl"] = sharedPref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
        hashMap["type"] = "like"
        // serverTimestamp is replaced with the server's time when the document is written, so
        // device clocks do not affect ordering.
        hashMap["notificationDate"] = FieldValue.serverTimestamp()
        hashMap["receiverToken"] = post.receiverToken
        hashMap["postMediaUrl"] = post.imageUrl
        mDatabase.collection("notifications").add(hashMap).addOnSuccessListener(
            OnSuccessListener { documentReference: DocumentReference ->
                getToken(post)
            })
    }
    /**
     * Same record as sendNotification but typed "rate", with the score in message: 4.5 gives
     * "4.5/5" and 3.0 gives "3.0/5", because a Double keeps its decimal when turned into a string.
     */
    private fun sendRateNotification(post: Post, rating: Double) {
        val sharedPref = context.getSharedPreferences(
            App.PREF_LOCATION,
            Context.MODE_PRIVATE
        )
        val mDatabase = FirebaseFirestore.getInstance()
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["postId"] = post.id
        hashMap["senderId"] = FirebaseAuth.getInstance().currentUser!!.uid
        hashMap["receiverId"] = post.profile
        hashMap["senderName"] = sharedPref.getString(App.PREF_KEY_USERNAME, "Someone").toString()
        hashMap["message"] = "$rating/5"
        hashMap["profileImageUrl"] = sharedPref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
        hashMap["type"] =  "rate"
        hashMap["notificationDate"] = FieldValue.serverTimestamp()
        hashMap["receiverToken"] = post.receiverToken
        hashMap["postMediaUrl"] = post.imageUrl
        // getRateToken runs only after the notification document is added, and passes the score on
        // for the push body.
        mDatabase.collection("notifications").add(hashMap).addOnSuccessListener(
            OnSuccessListener { documentReference: DocumentReference ->
                getRateToken(post, rating)
            })
    }

    /**
     * Sends the push through the "sendNotification" callable using whatever the token field holds
     * at call time, which getToken sets just before calling this.
     */
    private fun sendPushNotification(
        post: Post,
        comment: String
    ): Task<String> {
        val sharedPref = context.getSharedPreferences(
            App.PREF_LOCATION,
            Context.MODE_PRIVATE
        )
        // The title reads "<username> liked your post", with "Someone" when no name is stored.
        val data = hashMapOf(
            "postid" to post.id,
            "token" to token,
            "title" to "${sharedPref.getString(App.PREF_KEY_USERNAME, "Someone")} liked your post",
            "body" to "\uD83D\uDD25\uFE0F"
        )
        // continueWith reads the callable's data as a String; if the call failed, reading
        // task.result throws and the returned task fails, so the completion listener in getToken
        // sees it as unsuccessful.
        return functions
            .getHttpsCallable("sendNotification")
            .call(data)
            .continueWith { task ->
                val result = task.result?.data as String
                result
            }
    }
    /**
     * The body depends on the exact score; ratePost only ever passes the seven values tested here
     * (1, 2, 3, 3.5, 4, 4.5 and 5), so each rating from the sheet gets its own body. Exact ==
     * works because the same double constants are passed in.
     */
    private fun sendPushRateNotification(
        post: Post,
        rating: Double
    ): Task<String> {
        val sharedPref = context.getSharedPreferences(
            App.PREF_LOCATION,
            Context.MODE_PRIVATE
        )
        var emoji = ""
        if (rating == 1.0) {
            emoji = "\u2B50\uFE0F"
        } else if (rating == 2.0) {
            emoji = "\u2B50\uFE0F\u2B50\uFE0F"
        } else if (rating == 3.0) {
            emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F"
        } else if (rating == 3.5) {
            emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\u2728\uFE0F"
        } else if (rating == 4.0) {
            emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F"
        } else if (rating == 4.5) {
            emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\u2B50\uFE0F\u2728"
        } else if (rating == 5.0) {
            emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F"
        }
        // Same payload shape as a like push, with "rated your post" in the title.
        val data = hashMapOf(
            "postid" to post.id,
            "token" to token,
            "title" to "${sharedPref.getString(App.PREF_KEY_USERNAME, "Someone")} rated your post",
            "body" to emoji
        )
        return functions
            .getHttpsCallable("sendNotification")
            .call(data)
            .continueWith { task ->
                val result = task.result?.data as String
                result
            }
    }
    /**
     * The bottom sheet shows the author's name and a Cancel button that dismisses it; it needs a
     * ProfileActivity context and a layout that contains both views.
     */
    private fun showMoreOptions(post: Post) {
        val dialog = BottomSheetDialog(context as ProfileActivity)
        dialog.setContentView(R.layout.layout_more_options_sheet)
        dialog.findViewById<TextView>(R.id.tv_bottom_sheet_heading)!!.text =
            post.userName
        dialog.findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Show bottom sheet dialog with a rating question asks how would
     * you rate this post from 1-5 stars.
     */

    private fun ratePost(post: Post, image: ImageView) {
        // Builds a sheet titled "Rate <name>'s post" with seven score buttons. Each button submits
        // its value, fills and tints the passed-in rate button, closes the sheet, plays the pop
        // animation and disables the button, so the post cannot be rated again from this row.
        val dialog = BottomSheetDialog(context as ProfileActivity)
        dialog.setContentView(R.layout.layout_rating_sheet)
        val header = "Rate " + post.userName + "'s post"
        dialog.findViewById<TextView>(R.id.tv_bottom_sheet_heading)!!.text = header
        val btnRate1 = dialog.findViewById<TextView>(R.id.btnRate1)
        val btnRate2 = dialog.findViewById<TextView>(R.id.btnRate2)
        val btnRate3 = dialog.findViewById<TextView>(R.id.btnRate3)
        val btnRate35 = dialog.findViewById<TextView>(R.id.btnRate35)
        val btnRate4 = dialog.findViewById<TextView>(R.id.btnRate4)
        val btnRate45 = dialog.findViewById<TextView>(R.id.btnRate45)
        val btnRate5 = dialog.findViewById<TextView>(R.id.btnRate5)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)


        // Every score button repeats these same steps; only the value given to submitRating
        // differs.
        btnRate1!!.setOnClickListener {
            submitRating(1.0, post)
            image.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_rate_filled
                )
            )
            image.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.yellow
                ), PorterDuff.Mode.SRC_IN
            )
            dialog.dismiss()
            image.startAnimation(pop)
            image.isEnabled = false


        }
        btnRate2!!.setOnClickListener {
            submitRating(2.0, post)
            image.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_rate_filled
                )
            )
            image.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.yellow
                ), PorterDuff.Mode.SRC_IN
            )
            dialog.dismiss()
            image.startAnimation(pop)
            image.isEnabled = false


        }
        btnRate3!!.setOnClickListener {
            submitRating(3.0, post)
            image.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_rate_filled
                )
            )
            image.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.yellow
                ), PorterDuff.Mode.SRC_IN
            )
            dialog.dismiss()
            image.startAnimation(pop)
            image.isEnabled = false

        }
        btnRate35!!.setOnClickListener {
            submitRating(3.5, post)
            image.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_rate_filled
                )
            )
            image.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.yellow
                ), PorterDuff.Mode.SRC_IN
            )
            dialog.dismiss()
            image.startAnimation(pop)
            image.isEnabled = false

        }
        btnRate4!!.setOnClickListener {
            submitRating(4.0, post)
            image.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_rate_filled
                )
            )
            image.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.yellow
                ), PorterDuff.Mode.SRC_IN
            )
            dialog.dismiss()
            image.startAnimation(pop)
            image.isEnabled = false


        }
        btnRate45!!.setOnClickListener {
            submitRating(4.5, post)
            image.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_rate_filled
                )
            )
            image.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.yellow
                ), PorterDuff.Mode.SRC_IN
            )
            dialog.dismiss()
            image.startAnimation(pop)
            image.isEnabled = false

        }
        btnRate5!!.setOnClickListener {
            submitRating(5.0, post)
            image.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_rate_filled
                )
            )
            image.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.yellow
                ), PorterDuff.Mode.SRC_IN
            )
            dialog.dismiss()
            image.startAnimation(pop)
            image.isEnabled = false

        }
        btnCancel!!.setOnClickListener {
            dialog.dismiss()
        }
        // The sheet is shown only for someone else's post; on one's own post it is built but never
        // displayed, so the tap does nothing visible.
        if (post.profile != FirebaseAuth.getInstance().currentUser?.uid){
            dialog.show()
        }
    }

    /**
     * Loads the post owner's "hurdlers" document, takes its token field or falls back to the token
     * stored on the post, stores the result in the shared token field and then sends the like
     * push.
     */
    private fun getToken(post: Post): String {
        val firestore = FirebaseFirestore.getInstance()
        firestore.collection("hurdlers")
            .document(post.profile)
            .get()
            .addOnSuccessListener {
                // getString is null when the document has no token field, which selects the
                // fallback.
                token = if (it.getString("token") != null) {
                    it.get("token") as String
                } else {
                    post.receiverToken
                }
                // Push failures are only logged, and only when they are a
                // FirebaseFunctionsException.
                sendPushNotification(post, "")
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            val e = task.exception
                            if (e is FirebaseFunctionsException) {
                                Log.d("BUTTER", e.message.toString())
                            }
                        }
                    }
                Log.d("SLUTOKEN", "token resolved")
            }
        return token
    }
    /**
     * Same lookup as getToken, followed by the rate push so the body can reflect the score.
     */
    private fun getRateToken(post: Post, rating: Double): String {
        val firestore = FirebaseFirestore.getInstance()
        firestore.collection("hurdlers")
            .document(post.profile)
            .get()
            .addOnSuccessListener {
                token = if (it.getString("token") != null) {
                    it.get("token") as String
                } else {
                    post.receiverToken
                }
                sendPushRateNotification(post, rating)
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            val e = task.exception
                            if (e is FirebaseFunctionsException) {
                                Log.d("BUTTER", e.message.toString())
                            }
                        }
                    }
                Log.d("SLUTOKEN", "token resolved")
            }
        return token
    }
}
