/*
 * Binds a list of posts to feed rows, where each row shows the caption, author, date, like count
 * and average rating, plus either a Glide-loaded photo or a looping ExoPlayer video. Every
 * interaction in a row is wired in onBindViewHolder: like, rate, open a profile, open comments,
 * more options and delete. Most of them first check for a signed-in user and otherwise offer an
 * account-required dialog that leads to onboarding. A like or rating writes to both the user's and
 * the post's Firestore documents, then adds a notifications document, then reads the receiver's
 * token and calls the sendNotification callable function. The shared token field carries that
 * value between the lookup and the call. Blocking or reporting records the id in App.blocked and
 * in Firestore, then drops the post from items once the user confirms.
 */
package com.lorrizo.hurdlex.profile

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
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.MainActivity
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.comments.AddCommentActivity
import com.lorrizo.hurdlex.model.Post
import com.lorrizo.hurdlex.onboarding.OnboardingActivity
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * items is read by position on every bind and click and is shrunk by blockContent. likes and
 * ratings hold the ids of posts the current user has already liked or rated. They set each row's
 * starting icon state, and a post in ratings opens no rating sheet. The showMoreOptions and
 * ratePost paths cast context to MainActivity, so context must be that activity for them to work.
 */
class PostsAdapter(val items: ArrayList<Post>, val likes: ArrayList<String>, val ratings: ArrayList<String>, val context: Context) : RecyclerView.Adapter<PostsViewHolder>() {

    /**
     * Read once when the adapter is built, and null when nobody is signed in. In that case the
     * owner check in onBindViewHolder matches no post, so no row gets the delete option.
     */
    val currentUserId = FirebaseAuth.getInstance().currentUser?.uid
    /**
     * Plain reassignment, so userLikes and likes are the same list object, as are userRatings and
     * ratings below; changes made through either name show in both.
     */
    val userLikes: ArrayList<String> = likes
    val userRatings: ArrayList<String> = ratings

    /**
     * One Animation instance is shared by every like and rate icon in every row.
     */
    var pop: Animation = AnimationUtils.loadAnimation(context, R.anim.pop)

    var functions: FirebaseFunctions = FirebaseFunctions.getInstance()
    /**
     * Written by getToken and getRateToken when a Firestore read finishes, and read by
     * sendPushNotification and sendPushRateNotification when they build the callable payload. All
     * rows share it, so it holds whichever receiver was looked up last.
     */
    var token: String = ""


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostsViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params resolve against it.
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_fb_insta_row, parent, false)

        return PostsViewHolder(view)


    }

    /**
     * Rebuilds every view state and every listener from scratch on each bind, because recycled
     * holders arrive with the previous post's listeners and player.
     */
    override fun onBindViewHolder(holderPosts: PostsViewHolder, position: Int) {
        val post = items[position]

        holderPosts.tvCaption?.text = post.caption
        holderPosts.tvUserName?.text = post.userName
        holderPosts.tvDate.text = post.date
        holderPosts.likeCount.text = post.likes.toString()

        var isLiked = false
        var isRated = false

        // A new player is built on every bind, even for photo rows, which never give it a media
        // item; onViewRecycled releases it.
        holderPosts.player = SimpleExoPlayer.Builder(context).build()

        // The average is the plain mean of post.ratings. For example, [4.0, 5.0, 5.0] sums to 14.0
        // over 3 and gives 4.666…, which formats as "4.67" and falls in the top band.
        if (post.ratings.isNotEmpty()){

            var sum = 0.0

            var count = post.ratings.size

            for(num: Number in post.ratings){
                sum += num.toDouble()
            }

            // "#.00" always prints two fraction digits. CEILING rounds up, so 10.0 / 3 = 3.333…
            // shows as "3.34" rather than "3.33".
            val decimalFormat = DecimalFormat("#.00")
            decimalFormat.roundingMode = RoundingMode.CEILING

            val avg = sum / count
            Log.d("AVGRATE", avg.toString())

            // Bands are tested top-down, each adding a different prefix before the number: 4.5 and
            // up, then 3.0 to below 4.5, then 2.0 to below 3.0, then 1.0 to 2.0. An average under
            // 1.0 matches no band and leaves the text as the view already had it.
            if (avg >= 4.5){
                holderPosts.tvRatings.text = "\uD83C\uDFC6 "+ decimalFormat.format(avg)

            } else if (avg >= 3.0 && avg < 4.5){
                    holderPosts.tvRatings.text = "\uD83E\uDD47 " + decimalFormat.format(avg)

            }  else if (avg >= 2.0 && avg < 3.0){
                holderPosts.tvRatings.text = "\uD83E\uDD48 " + decimalFormat.format(avg)

            }else if (avg >= 1.0 && avg <= 2.0){
                holderPosts.tvRatings.text = "\uD83E\uDD49 "+ decimalFormat.format(avg)

            }


        } else {

                holderPosts.tvRatings.text = "No ratings"
                // Only this branch sets a text color, and the rated branches above leave the color
                // as it was.
                holderPosts.tvRatings.setTextColor(ContextCompat.getColor(context, R.color.grey))

        }


        // Only the post's author gets the options icon, and a tap on it goes through a
        // confirmation dialog before any delete happens.
        if (post.profile == currentUserId){
            holderPosts.ivPostOptions.visibility = View.VISIBLE
            holderPosts.ivPostOptions.setOnClickListener {
                confirmDeletePost(post.id)
            }
        } else {
            holderPosts.ivPostOptions.visibility = View.GONE
        }

        // thumbnail(0.1f) first shows a copy at a tenth of the size while the full image loads.
        Glide.with(context).load(post.profileImageUrl)
            .thumbnail(0.1f)
            .centerCrop()
            .into(holderPosts.ivProfilePhoto)
        holderPosts.ivProfilePhoto.visibility = View.VISIBLE

        // Any type other than "photo" takes the video path, which reads the video's URI from
        // post.imageUrl.
        if (post.type == "photo") {
            holderPosts.vvVideo.visibility = View.GONE
            holderPosts.ivPostPhoto.visibility = View.VISIBLE
            holderPosts.ivMute.visibility = View.GONE

            Glide.with(context)
                .load(post.imageUrl)
                .thumbnail(0.1f)
                .override(200, 200)
                .centerCrop()
                .into(holderPosts.ivPostPhoto)


        } else {

            holderPosts.ivPostPhoto.visibility = View.GONE
            holderPosts.vvVideo.visibility = View.VISIBLE
            holderPosts.ivMute.visibility = View.VISIBLE


            holderPosts.ivMute.setOnClickListener {
                holderPosts.toggleVideoVolume()

            }



            val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(post.imageUrl))

            holderPosts.player.setMediaItem(mediaItem)

            // REPEAT_MODE_ONE restarts the same item when it ends, so the video loops until
            // paused.
            holderPosts.player.repeatMode = Player.REPEAT_MODE_ONE

            holderPosts.vvVideo.player = holderPosts.player

            // With the controller off, the only play or pause control is the surface tap handler
            // set below.
            holderPosts.vvVideo.useController = false
            // prepare only starts loading the media; playback begins when the surface tap calls
            // play.
            holderPosts.player.prepare()


        }

        // Toggles by the player's current isPlaying state. Photo rows still get this listener, but
        // their video view is gone, so it cannot be tapped.
        holderPosts.vvVideo.videoSurfaceView?.setOnClickListener {
            Log.d("BUTTER","TAPPED VIDEO")
            if (holderPosts.vvVideo.player?.isPlaying == true){
                holderPosts.vvVideo.player?.pause()
            } else {
                holderPosts.vvVideo.player?.play()
            }
        }

        holderPosts.ivProfilePhoto.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null){
                val intent = Intent(context, ProfileActivity::class.java)
                // position is the value captured at bind time, so items[position] is read again
                // when the click happens.
                intent.putExtra("profile_id", items[position].profile)
                context.startActivity(intent)
                // Pauses this row's video so it does not keep playing behind the profile screen.
                holderPosts.vvVideo.player?.pause()

            } else {
                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setMessage("Log in or sign up to view waver profiles")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK"
                    ) { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now"
                    ) { _, _ ->
                    }

                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()

            }



        }

        holderPosts.ivRatePost.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null){
                // Passes the row's rate icon so ratePost can fill and animate it once a value is
                // picked.
                ratePost(items[position], holderPosts.ivRatePost)
            } else {
                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setMessage("Log in or sign up to rate ${items[position].userName}'s post")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK"
                    ) { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now"
                    ) { _, _ ->
                    }

                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()
            }

        }

        // A post already in userLikes starts with the filled icon, and the icon is disabled so the
        // same user cannot like it again from this row.
        if (userLikes.contains(items[position].id)){

            holderPosts.ivLikePost.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_favorite_filled))
            holderPosts.ivLikePost.setColorFilter(ContextCompat.getColor(context, R.color.fave), PorterDuff.Mode.SRC_IN)
            holderPosts.ivLikePost.isEnabled = false

            isLiked = true

        } else {
            // A recycled row may still show the like of the post it held before.
            holderPosts.ivLikePost.clearColorFilter()
            holderPosts.ivLikePost.isEnabled = true
        }

        // The same pre-fill for ratings: the filled star is disabled, and isRated is set to true
        // for the comment screen.
        if (userRatings.contains(items[position].id)){

            holderPosts.ivRatePost.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)
            holderPosts.ivRatePost.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
            holderPosts.ivRatePost.isEnabled = false

            isRated = true

        } else {
            holderPosts.ivRatePost.clearColorFilter()
            holderPosts.ivRatePost.isEnabled = true
        }

        // The icon is filled, animated and disabled before either write completes, and a failed
        // write only logs. The first write below calls sendNotification on its success.
        holderPosts.ivLikePost.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null){
                holderPosts.ivLikePost.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_favorite_filled))
                holderPosts.ivLikePost.setColorFilter(ContextCompat.getColor(context, R.color.fave), PorterDuff.Mode.SRC_IN)
                holderPosts.ivLikePost.startAnimation(pop)
                holderPosts.ivLikePost.isEnabled = false
                userLikes.add(post.id)

                // currentUser is non-null here because this branch already checked it. arrayUnion
                // adds the post id only if it is not already in the array.
                FirebaseFirestore.getInstance().collection("hurdlers").document(FirebaseAuth.getInstance().currentUser!!.uid)
                    .update("likes", FieldValue.arrayUnion(items[position].id))
                    .addOnSuccessListener {
                        Log.d("BUTTER", "ITEM ADDED")
                        sendNotification(items[position])

                    }
                    .addOnFailureListener {
                        Log.d("BUTTER", "FAILED ADDING ITEM LIKE")
                    }

                // The post document keeps the liking user ids in likes_array. arrayUnion also
                // keeps that array free of duplicates.
                FirebaseFirestore.getInstance().collection("post").document(post.id)
                    .update("likes_array", FieldValue.arrayUnion(FirebaseAuth.getInstance().currentUser!!.uid))
                    .addOnSuccessListener {
                        Log.d("BUTTER", "ITEM ADDED")
                    }
                    .addOnFailureListener {
                        Log.d("BUTTER", "FAILED ADDING ITEM LIKE")
                    }


            } else {
                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setMessage("Log in or sign up to like posts and interact with other hurdlers")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK"
                    ) { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now"
                    ) { _, _ ->
                    }

                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()

            }

        }


        holderPosts.ivMoreOptions.setOnClickListener {

            if (FirebaseAuth.getInstance().currentUser != null){
                // showMoreOptions needs a signed-in user, because blockContent later dereferences
                // currentUser with !!.
                showMoreOptions(items[position])
            } else {
                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setMessage("Log in or sign up to like posts and interact with other hurdlers")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK"
                    ) { _, _ ->
                        val intent = Intent(context, OnboardingActivity::class.java)
                        context.startActivity(intent)
                    }
                    .setNegativeButton("Not Now"
                    ) { _, _ ->
                    }

                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()

            }


        }

        // Pause playback once the row scrolls off screen; the first bind of a holder adds the
        // listener, later binds of the same itemView reuse it.
        if (!holderPosts.pausesOnDetach) holderPosts.itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
            // Attaching only logs, and nothing resumes playback here; the video restarts only from
            // a surface tap.
            override fun onViewAttachedToWindow(v: View) {
                Log.d("BUTTER", "VIEWHOLDER ATTACHED TO WINDOW")
            }

            override fun onViewDetachedFromWindow(v: View) {
                Log.d("BUTTER", "VIEWHOLDER DETACHED FROM WINDOW")
                holderPosts.vvVideo.player?.pause()

            }



        })
        holderPosts.pausesOnDetach = true

        // The row, the photo and the comment icon all open AddCommentActivity with the same three
        // extras. isRated and isLiked are the values computed at bind time, and a like or rating
        // made in this row does not change them.
        holderPosts.itemView.setOnClickListener {
            val intent = Intent(context, AddCommentActivity::class.java)
            intent.putExtra("post", items[position])
            intent.putExtra("hasRatedPost", isRated)
            intent.putExtra("hasLikedPost", isLiked)
            context.startActivity(intent)
            holderPosts.vvVideo.player?.pause()

        }

        holderPosts.ivPostPhoto.setOnClickListener {
            val intent = Intent(context, AddCommentActivity::class.java)
            intent.putExtra("post", items[position])
            intent.putExtra("hasRatedPost", isRated)
            intent.putExtra("hasLikedPost", isLiked)
            context.startActivity(intent)
            holderPosts.vvVideo.player?.pause()


        }

        holderPosts.ivPostComment.setOnClickListener {
            val intent = Intent(context, AddCommentActivity::class.java)
            intent.putExtra("post", items[position])
            intent.putExtra("hasRatedPost", isRated)
            intent.putExtra("hasLikedPost", isLiked)
            context.startActivity(intent)
            holderPosts.vvVideo.player?.pause()


        }

    }

    /**
     * Reads the stored post first and appends the rating to its rates_array_integers, so ratings
     * given since this list loaded are kept. For example, a stored list of [4.0, 3.0] plus a new
     * 5.0 writes [4.0, 3.0, 5.0]. The post id joins userRatings at once, so one user rates it once.
     */
    private fun submitRating(rating: Double, post: Post) {
        userRatings.add(post.id)

        // Records the post id in the rater's own ratings array, which is what later binds read to
        // show the star as filled.
        FirebaseFirestore.getInstance().collection("hurdlers").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update("ratings", FieldValue.arrayUnion(post.id))
            .addOnSuccessListener {
                Log.d("BUTTER RATE", "ITEM ADDED")

            }
            .addOnFailureListener {
                Log.d("BUTTER RATE", "FAILED ADDING ITEM LIKE")
            }

        // One update sets two fields at once: rates_array gains the rater's uid, and
        // rates_array_integers gets the stored list with this rating appended.
        FirebaseFirestore.getInstance().collection("post").document(post.id).get().addOnSuccessListener { document ->
            if (document.get("rates_array_integers") != null) {
                post.ratings = document.get("rates_array_integers") as ArrayList<Number>
            }
            post.ratings.add(rating)
            FirebaseFirestore.getInstance().collection("post").document(post.id)
                .update("rates_array", FieldValue.arrayUnion(FirebaseAuth.getInstance().currentUser?.uid),
                    "rates_array_integers", post.ratings)
                .addOnSuccessListener {
                    Log.d("BUTTER RATE FRFRFR", "ITEMs ADDED")
                    // Only this write's success sends the notification and adds the post id to
                    // App.ratings. A failure leaves the local post.ratings already extended.
                    sendRateNotification(post, rating)
                    App.ratings.add(post.id)

                }
                .addOnFailureListener {
                    Log.d("BUTTER RATE", "FAILED ADDING ITEM LIKE")
                }
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    // The next bind builds a new player, so the one of the post this row held is released.
    override fun onViewRecycled(holder: PostsViewHolder) {
        holder.player.release()
    }

    /**
     * A successful delete only asks MainActivity.homeRefreshListener to refresh, and items is left
     * unchanged here, so the row stays listed until that refresh rebuilds the list.
     */
    private fun deletePost(postId: String) {
        FirebaseFirestore.getInstance().collection("post").document(postId).delete()
            .addOnSuccessListener {
                MainActivity.homeRefreshListener.onReadyToRefresh()
            }

    }

    private fun confirmDeletePost(postId: String) {
        val alert = AlertDialog.Builder(context)
        alert.setTitle("Delete this post?")
        alert.setMessage("You won't be able to get it back if you do!")

        // Only the DELETE button leads to deletePost, and KEEP POST just closes the dialog.
        alert.setPositiveButton("DELETE") { _, _ ->
            deletePost(postId)
        }

        alert.setNegativeButton("KEEP POST") { _, _ ->

        }

        val dialog = alert.create()
        dialog.show()

    }

    /**
     * Builds the like notification document: an empty message and type "like", with the sender's
     * name and photo taken from shared preferences. The name falls back to "Someone" and the photo
     * to an empty string. The push step runs only after Firestore accepts the document.
     */
    private fun sendNotification(post: Post){

        val sharedPref = context.getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val data= hashMapOf<String, Any?>()
        data["postId"] = post.id
        data["senderId"] = FirebaseAuth.getInstance().currentUser!!.uid
        data["receiverId"] = post.profile
        data["senderName"] = sharedPref.getString(App.PREF_KEY_USERNAME, "Someone").toString()
        data["message"] = ""
        data["profileImageUrl"] = sharedPref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
        data["type"] = "like"
        // serverTimestamp is filled in by Firestore on write, so the stored date does not depend
        // on the device clock.
        data["notificationDate"] = FieldValue.serverTimestamp()
        data["receiverToken"] = post.receiverToken
        data["postMediaUrl"] = post.imageUrl


        FirebaseFirestore.getInstance().collection("notifications").add(data).addOnSuccessListener {
            getToken(post)
        }

    }

    private fun sendRateNotification(post: Post, rating: Double){

        val sharedPref = context.getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val data= hashMapOf<String, Any?>()
        data["postId"] = post.id
        data["senderId"] = FirebaseAuth.getInstance().currentUser!!.uid
        data["receiverId"] = post.profile
        data["senderName"] = sharedPref.getString(App.PREF_KEY_USERNAME, "Someone").toString()
        // The message is the Double's own text, so 3.5 becomes "3.5/5" and 4.0 becomes "4.0/5".
        data["message"] = "${rating}/5"
        data["profileImageUrl"] = sharedPref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
        data["type"] = "rate"
        data["notificationDate"] = FieldValue.serverTimestamp()
        data["receiverToken"] = post.receiverToken
        data["postMediaUrl"] = post.imageUrl


        FirebaseFirestore.getInstance().collection("notifications").add(data).addOnSuccessListener {
            getRateToken(post, rating)
        }

    }

    /**
     * The payload takes the shared token field as it stands when this runs, which is why it is
     * only called after getToken has stored a value.
     */
    private fun sendPushNotification(post: Post, comment: String): Task<String> {
        val sharedPref = context.getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        // Create the arguments to the callable function.
        val data = hashMapOf(
            "postid" to post.id,
            "token" to token,
            "title" to "${sharedPref.getString(App.PREF_KEY_USERNAME, "Someone")} liked your post",
            "body" to "\uD83D\uDD25\uFE0F"
        )

        // The returned Task resolves to the function's result data cast to String, and it fails if
        // the call fails.
        return functions
            .getHttpsCallable("sendNotification")
            .call(data)
            .continueWith { task ->
                // This continuation runs on either success or failure, but if the task
                // has failed then result will throw an Exception which will be
                // propagated down.
                val result = task.result?.data as String
                result
            }
    }

    private fun sendPushRateNotification(post: Post, rating: Double): Task<String> {
        val sharedPref = context.getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)

        var emoji = ""

        // Matches on exact Double values, so only the seven values that ratePost offers choose a
        // body. Any other value sends an empty body.
        when (rating){
            1.0 -> emoji = "\u2B50\uFE0F"
            2.0 -> emoji = "\u2B50\uFE0F\u2B50\uFE0F"
            3.0 -> emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F"
            3.5 -> emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\u2728\uFE0F"
            4.0 -> emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F"
            4.5 -> emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\u2B50\uFE0F\u2728"
            5.0 -> emoji = "\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F\u2B50\uFE0F"


        }

        // Create the arguments to the callable function.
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
                // This continuation runs on either success or failure, but if the task
                // has failed then result will throw an Exception which will be
                // propagated down.
                val result = task.result?.data as String
                result
            }
    }

    private fun showMoreOptions(post: Post){

        // Throws ClassCastException if context is not a MainActivity.
        val mainActivity = context as MainActivity

        val bottomSheetDialog = BottomSheetDialog(mainActivity)
        bottomSheetDialog.setContentView(R.layout.layout_more_options_sheet)

        val tvSheetHeading: TextView? = bottomSheetDialog.findViewById(R.id.tv_bottom_sheet_heading)

        tvSheetHeading?.text = post.userName

        val btnCancel: TextView? = bottomSheetDialog.findViewById(R.id.btnCancel)
        val btnReportPost: TextView? = bottomSheetDialog.findViewById(R.id.btnReportPost)
        val btnBlockUser: TextView? = bottomSheetDialog.findViewById(R.id.btnBlockUser)

        // The block and report dialogs open on top of the sheet without dismissing it. A button
        // missing from the layout yields null and simply gets no listener.
        btnBlockUser?.setOnClickListener {
            showBlockUserDialog(post)
        }

        btnReportPost?.setOnClickListener {
            showReportPostDialog(post)
        }

        btnCancel?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()

    }

    /**
     * Each of the seven buttons submits its fixed value, fills and tints the passed icon, closes
     * the sheet and plays the pop animation. The icon is not disabled here and stays tappable
     * until the next bind, but the sheet does not open again for a rated post.
     */
    private fun ratePost(post: Post, image: ImageView){

        val mainActivity = context as MainActivity

        val bottomSheetDialog = BottomSheetDialog(mainActivity)
        bottomSheetDialog.setContentView(R.layout.layout_rating_sheet)

        val tvSheetHeading: TextView? = bottomSheetDialog.findViewById(R.id.tv_bottom_sheet_heading)

        tvSheetHeading?.text = "Rate ${post.userName}'s post"

        val btnRate1: TextView? = bottomSheetDialog.findViewById(R.id.btnRate1)
        val btnRate2: TextView? = bottomSheetDialog.findViewById(R.id.btnRate2)
        val btnRate3: TextView? = bottomSheetDialog.findViewById(R.id.btnRate3)
        val btnRate35: TextView? = bottomSheetDialog.findViewById(R.id.btnRate35)
        val btnRate4: TextView? = bottomSheetDialog.findViewById(R.id.btnRate4)
        val btnRate45: TextView? = bottomSheetDialog.findViewById(R.id.btnRate45)
        val btnRate5: TextView? = bottomSheetDialog.findViewById(R.id.btnRate5)
        val btnCancel: TextView? = bottomSheetDialog.findViewById(R.id.btnCancel)


            btnRate1?.setOnClickListener {
                submitRating(1.0, post)
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
                image.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)

                bottomSheetDialog.dismiss()

                image.startAnimation(pop)
            }

            btnRate2?.setOnClickListener {
                submitRating(2.0, post)
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
                image.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)

                bottomSheetDialog.dismiss()

                image.startAnimation(pop)

            }

            btnRate3?.setOnClickListener {
                submitRating(3.0, post)
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
                image.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)

                bottomSheetDialog.dismiss()

                image.startAnimation(pop)


            }

            btnRate35?.setOnClickListener {
                submitRating(3.5, post)
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
                image.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)

                bottomSheetDialog.dismiss()

                image.startAnimation(pop)

            }

            btnRate4?.setOnClickListener {
                submitRating(4.0, post)
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
                image.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)

                bottomSheetDialog.dismiss()

                image.startAnimation(pop)

            }

            btnRate45?.setOnClickListener {
                submitRating(4.5, post)
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
                image.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)

                bottomSheetDialog.dismiss()

                image.startAnimation(pop)

            }

            btnRate5?.setOnClickListener {
                submitRating(5.0, post)
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_rate_filled))
                image.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN)

                bottomSheetDialog.dismiss()

                image.startAnimation(pop)

            }

            btnCancel?.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            // For the user's own post or one already rated, the listeners are attached but the sheet
            // is never shown, so authors cannot rate themselves and no one rates twice.
            if (post.profile != FirebaseAuth.getInstance().currentUser?.uid && !userRatings.contains(post.id)){
                bottomSheetDialog.show()
            }

        }



    /**
     * Reads the receiver's hurdlers document and prefers its token field, falling back to
     * post.receiverToken. Because the push is sent inside this success callback, it always uses
     * the token this read just stored. A failed callable is logged only when it is a
     * FirebaseFunctionsException.
     */
    private fun getToken(post: Post): String {
        FirebaseFirestore.getInstance().collection("hurdlers").document(post.profile)
            .get().addOnSuccessListener { documentSnapshot ->
                if (documentSnapshot.getString("token") != null){
                    token = documentSnapshot.get("token") as String

                } else {
                    token = post.receiverToken
                }



             sendPushNotification(post, "").addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        val e = task.exception
                        if (e is FirebaseFunctionsException) {
                            Log.d("BUTTER",e.message.toString())
                        }



                    }

                }

                Log.d("SLUTOKEN",
                    "receiver token resolved"
                )

            }

        return token
    }

    /**
     * Same lookup as getToken, but it then sends the rating push, which carries the rating so the
     * body can be chosen.
     */
    private fun getRateToken(post: Post, rating: Double): String {
        FirebaseFirestore.getInstance().collection("hurdlers").document(post.profile)
            .get().addOnSuccessListener { documentSnapshot ->
                if (documentSnapshot.getString("token") != null){
                    token = documentSnapshot.get("token") as String

                } else {
                    token = post.receiverToken
                }



             sendPushRateNotification(post, rating).addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        val e = task.exception
                        if (e is FirebaseFunctionsException) {
                            Log.d("BUTTER",e.message.toString())
                        }



                    }

                }

                Log.d("SLUTOKEN",
                    "receiver token resolved"
                )

            }

        return token
    }

    /**
     * Report confirms with the post id. There is no cancel button, so the dialog is left by back
     * press or an outside tap.
     */
    fun showReportPostDialog(post: Post){



        val builder = AlertDialog.Builder(context)
        builder.setMessage("Abusive, offensive, or inappropriate posts will be reviewed and reviewed by Hurdlex within 24 hours if we find the content to be against our community guidelines").setTitle("Report Post")
            .setPositiveButton("Report"){
                dialog, id -> blockContent(post.id, post)

            }

        builder.create().show()

    }

    /**
     * Passes the author's user id, so user ids and post ids end up in the same blocked arrays and
     * in App.blocked.
     */
    fun showBlockUserDialog(post: Post){



        val builder = AlertDialog.Builder(context)
        builder.setMessage("Blocking this user will remove them from your feeds").setTitle("Block User")
            .setPositiveButton("Block"){
                    dialog, id -> blockContent(post.profile, post)

            }

        builder.create().show()

    }

    /**
     * App.blocked gains the id at once, before either write finishes, and the Firestore write
     * results are ignored. The post leaves items only when the user presses OK on the
     * confirmation. Blocking a user removes just this one post, and the author's other posts stay
     * listed until the list is rebuilt.
     */
    fun blockContent(contentId: String, post: Post){

        App.blocked.add(contentId)

        FirebaseFirestore.getInstance().collection("hurdlers").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update("blocked", FieldValue.arrayUnion(contentId))
            .addOnSuccessListener {

            }
            .addOnFailureListener {

            }

        // A separate blockedContent document, keyed by the current user's uid, keeps its own copy
        // of the blocked ids.
        FirebaseFirestore.getInstance().collection("blockedContent").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update("blockedContent", FieldValue.arrayUnion(contentId))
            .addOnSuccessListener {

            }
            .addOnFailureListener {

            }

        val builder = AlertDialog.Builder(context)
        builder.setMessage("If this was a post, it will be reviewed. If this was a user, you will no see their posts in the future. You can unblock them later by viewing their profile.")
            .setTitle("Content Blocked")
            .setPositiveButton("OK"){
                    dialog, id -> items.remove(post)
                // notifyDataSetChanged rebinds every row, so each row gets a new player and a
                // fresh set of listeners.
                notifyDataSetChanged()
            }

        builder.create().show()
    }


}
