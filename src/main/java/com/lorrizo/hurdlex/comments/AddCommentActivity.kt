/*
 * Shows one post with its media, caption, like count, rating count and average, and its comments,
 * and lets a signed-in user like, rate or comment on it. The post comes either whole from the
 * launching intent or is fetched by id, and setView then wires the views. getStats runs next and
 * calls getComments, which draws the media and loads the comments. Each like, rating or comment is
 * written to Firestore first. A notification document follows, then a lookup of the receiver's
 * token into the shared token field, and last a "sendNotification" callable function that reads
 * that field. Leaving the screen goes through tryShowInterstitial, which may show an interstitial
 * ad and finishes the activity when that ad is dismissed.
 */
package com.lorrizo.hurdlex.comments

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Post
import com.lorrizo.hurdlex.onboarding.OnboardingActivity
import com.lorrizo.hurdlex.profile.ProfileActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

class AddCommentActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var rvComments: RecyclerView
    lateinit var tvStats: TextView
    lateinit var tvAVG: TextView
    lateinit var tvCaption: TextView
    lateinit var commentsAdapter: PostCommentsAdapter
    lateinit var ivLikePost: ImageView
    lateinit var ivPostMedia: ImageView
    lateinit var ivRatePost: ImageView
    lateinit var pop: Animation
    lateinit var vvVideo: PlayerView
    /**
     * Created anew in getComments for each non-photo post and released there before it is
     * replaced, so at most one instance is held at a time.
     */
    lateinit var player: SimpleExoPlayer
    private lateinit var functions: FirebaseFunctions
    /**
     * Both flags are copied from intent extras in setView and only decide the starting icons; they
     * are not written back when the user likes or rates.
     */
    var hasLikedPost = false
    var hasRatedPost = false
    /**
     * Filled from the post document by getStats; likeCount tracks likeList.size and rateCount
     * tracks rateListIntegers.size, each only when that field exists.
     */
    var likeCount = 0
    var rateCount = 0
    var likeList = ArrayList<String>()
    /**
     * User ids from "rates_array"; its size is the rating count shown in tvStats, while
     * rateListIntegers holds the values used for the average.
     */
    var rateList = ArrayList<String>()
    var rateListIntegers = ArrayList<Number>()
    /**
     * Stays null until loadAd's callback receives an ad, and is set back to null when loading
     * fails; tryShowInterstitial checks it before showing.
     */
    private var interstitial: InterstitialAd? = null

    /**
     * Replaced in onCreate from the intent or in getPost from Firestore; every later write and
     * notification uses post.id and post.profile.
     */
    var post = Post()
    /**
     * Cleared and refilled by getComments, and also read by sendCommentPushNotification to find
     * earlier commenters to notify.
     */
    var commentsList = ArrayList<Comment>()
    /**
     * Shared by getToken, getCommentToken and getRateToken, which store the receiver's token here
     * before calling a send method that puts this field in its payload.
     */
    var token = ""

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_post_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The up arrow goes through the same ad-or-finish path as the back button, so both exits
     * behave the same.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_profile -> {
                goProfile()
            }
            android.R.id.home -> {
                tryShowInterstitial()
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // Returning true marks the profile and home items as handled; any other item falls to the
        // superclass above.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad load starts first so an interstitial may be ready by the time the user leaves.
        loadAd()
        setContentView(R.layout.activity_add_comment)

        // A serialized Post in the intent is shown at once; otherwise the "post_id" extra is cast
        // to a non-null String, so a launch with neither extra fails on that cast.
        if (intent.getSerializableExtra("post") != null) {
            post = intent.getSerializableExtra("post") as Post
            setView()
        } else {
            val postid = intent.getStringExtra("post_id") as String
            getPost(postid)
        }
    }

    /**
     * Builds a Post from the stored document and shows it; if the document is missing nothing is
     * drawn and the views stay unset.
     */
    private fun getPost(postid: String) {
        FirebaseFirestore.getInstance().collection("post")
            .document(postid)
            .get()
            .addOnSuccessListener { document ->
                if (document != null && document.exists()) {
                    val post = Post()
                    // These fields are cast to non-null String, so a document without any of them
                    // throws inside this listener and the post is never shown.
                    post.profile = document.getString("profileId") as String
                    post.profileImageUrl = document.getString("profileImageUrl") as String
                    post.imageUrl = document.getString("imageUrl") as String
                    post.caption = document.getString("caption") as String
                    post.id = document.id
                    post.lastName = document.get("lastName") as String
                    post.firstName = document.get("firstName") as String
                    post.userName = document.get("userName") as String
                    // Optional fields are copied only when present, leaving the Post defaults
                    // otherwise; a post with no "type" falls to the video branch in getComments.
                    if(document.getString("type") != null) {
                        post.type = document.getString("type")
                    }
                    if(document.get("receiverToken") != null) {
                        post.receiverToken = document.get("receiverToken") as String
                    }
                    // Keeping the stored ratings here lets submitRating start from a list, though
                    // it rereads them before writing.
                    if(document.get("rates_array_integers") != null) {
                        post.ratings = document.get("rates_array_integers") as ArrayList<Number>
                    }
                    // Only a Firestore Timestamp is turned into a date; any other stored value
                    // leaves the date fields at their defaults.
                    if(document.get("postDate") is Timestamp){
                        val stamp = document.get("postDate") as? Timestamp
                        if (stamp == null) {
                            post.date = ""
                        } else {
                            try {
                                val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
                                val netDate = stamp.toDate()
                                // rawDate holds whole seconds, for example 12,345 ms becomes 12,
                                // and date holds the same instant in a long month-name form in the
                                // device locale.
                                post.rawDate = (netDate.time / 1000).toInt()
                                post.date = sdf.format(netDate)
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // The local post is stored on the activity before setView, because setView and
                    // getStats read this.post.
                    this.post = post
                    setView()
                }
            }
    }

    /**
     * Must run after a post is available: it binds the views, sets up the functions client that
     * the push methods use, attaches the listeners and then calls getStats.
     */
    fun setView(){
        // These extras are read here rather than in onCreate, so a post fetched by id still honors
        // them when the intent carries them.
        hasRatedPost = intent.getBooleanExtra("hasRatedPost", false)
        hasLikedPost = intent.getBooleanExtra("hasLikedPost", false)
        pop = AnimationUtils.loadAnimation(this, R.anim.pop)
        // The push methods call functions directly, so this assignment has to come before any
        // like, rating or comment can be sent; the listeners below are only attached after it.
        functions = FirebaseFunctions.getInstance()
        toolbar = findViewById(R.id.toolbar)
        ivPostMedia = findViewById(R.id.postMedia)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        rvComments = findViewById(R.id.rvComments)
        vvVideo = findViewById(R.id.vvVideo)
        rvComments.layoutManager = LinearLayoutManager(this)
        tvStats = findViewById(R.id.tvStats)
        tvAVG = findViewById(R.id.tvAverageRating)
        tvCaption = findViewById(R.id.tvCaption)
        ivLikePost = findViewById(R.id.ivLike)
        ivRatePost = findViewById(R.id.ivRate)

        // Signed-in users get the rating sheet; anyone else gets a prompt that can open
        // onboarding.
        ivRatePost.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null) {
                ratePost(post, ivRatePost)
            } else {
                val builder = AlertDialog.Builder(this@AddCommentActivity)
                builder.setMessage("Log in or sign up to rate ${post.userName}'s post")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, id ->
                        val i = Intent(this, OnboardingActivity::class.java)
                        startActivity(i)
                    }
                    .setNegativeButton("Not Now") { dialog, id ->
                    }
                val alert = builder.create()
                alert.show()
            }
        }

        // A like is shown as already given if the intent said so or the app-wide likes set holds
        // this post id; the button is then disabled so the like cannot be sent twice from here.
        if (hasLikedPost || App.likes.contains(post.id)) {
            ivLikePost.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_action_favorite_filled
                )
            )
            ivLikePost.setColorFilter(ContextCompat.getColor(this, R.color.fave), PorterDuff.Mode.SRC_IN);
            ivLikePost.isEnabled = false
        }

        // The same rule for ratings, using the app-wide ratings set, which submitRating adds to
        // after a rating is stored.
        if (hasRatedPost || App.ratings.contains(post.id)) {
            ivRatePost.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            ivRatePost.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_action_rate_filled
                )
            )
            ivRatePost.isEnabled = false
        }

        // The icon is filled and disabled before the writes, so the screen does not wait on the
        // network and a second tap is blocked at once.
        ivLikePost.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null) {
                ivLikePost.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_action_favorite_filled
                    )
                )
                ivLikePost.setColorFilter(
                    ContextCompat.getColor(this, R.color.fave),
                    PorterDuff.Mode.SRC_IN
                )
                it.startAnimation(pop)
                ivLikePost.isEnabled = false
                // Records the post id on the user's document; only after that succeeds is the
                // notification document added, which in turn triggers the push.
                FirebaseFirestore.getInstance()
                    .collection("hurdlers")
                    .document(FirebaseAuth.getInstance().currentUser!!.uid)
                    .update("likes", FieldValue.arrayUnion(post.id))
                    .addOnSuccessListener {
                        addLikeNotification(post)
                    }
                // Adds the user id to the post's likes_array, which getStats counts; arrayUnion
                // keeps a repeat like from adding the id twice.
                FirebaseFirestore.getInstance()
                    .collection("post")
                    .document(post.id)
                    .update("likes_array", FieldValue.arrayUnion(FirebaseAuth.getInstance().currentUser!!.uid))
                    .addOnSuccessListener {

                    }
            } else {
                val builder = AlertDialog.Builder(this@AddCommentActivity)
                builder.setMessage("Log in or sign up to like posts and interact with other wavers")
                    .setTitle("Account Required")
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, id ->
                        val i = Intent(this, OnboardingActivity::class.java)
                        startActivity(i)
                    }
                    .setNegativeButton("Not Now") { dialog, id ->
                    }
                val alert = builder.create()
                alert.show()
            }

        }

        // The text is trimmed here only for the emptiness check and push body; postComment reads
        // the field again for the stored text.
        findViewById<ImageView>(R.id.btnPostComment).setOnClickListener {
            val commentData = findViewById<EditText>(R.id.etComment).text.toString().trim()
            postComment(commentData)
        }
        // Loads the counts, average and caption, and then the media and comments through
        // getComments.
        getStats()
    }

    /**
     * Back press skips the default handling and goes through the ad-or-finish path instead.
     */
    override fun onBackPressed() {
        tryShowInterstitial()
    }

    /**
     * Stores one rating: the post id on the user's "ratings" array, then the user id and the new
     * value on the post, then the notification chain.
     */
    private fun submitRating(rating: Double, post: Post) {
        // Disabled before any write so a second rating cannot be started while this one is in
        // flight.
        ivRatePost.isEnabled = false
        // This write runs on its own; its result is not waited on before the post is updated
        // below.
        FirebaseFirestore.getInstance()
            .collection("hurdlers")
            .document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update("ratings", FieldValue.arrayUnion(post.id))

        // The stored ratings are read again, so ratings given since the post loaded are kept.
        FirebaseFirestore.getInstance().collection("post").document(post.id).get().addOnSuccessListener { document ->
            if (document.get("rates_array_integers") != null) {
                post.ratings = document.get("rates_array_integers") as ArrayList<Number>
            }
            // Appends to the list just read, for example stored [4, 5] plus 3.5 gives [4, 5, 3.5],
            // and the whole list replaces the field below.
            post.ratings.add(rating)
            // rates_array gets the user id through arrayUnion, so it holds each rater once, while
            // rates_array_integers is written as the full list including the new value.
            FirebaseFirestore.getInstance()
                .collection("post")
                .document(post.id)
                .update(
                    "rates_array", FieldValue.arrayUnion(FirebaseAuth.getInstance().currentUser?.uid),
                    "rates_array_integers", post.ratings
                )
                .addOnSuccessListener {
                    // The notification and the app-wide ratings set are updated only after the
                    // post write succeeds.
                    sendRateNotification(post, rating)
                    App.ratings.add(post.id)
                }
        }

    }

    /**
     * Opens a bottom sheet with seven fixed scores, 1, 2, 3, 3.5, 4, 4.5 and 5; each button
     * submits its score, fills the icon passed in, closes the sheet and plays the pop animation.
     */
    private fun ratePost(post: Post, image: ImageView) {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.layout_rating_sheet)

        val tvBottomSheetHeading = dialog.findViewById<TextView>(R.id.tv_bottom_sheet_heading)!!
        tvBottomSheetHeading.text = "Rate ${post.userName}'s post"
        val btnRate1 = dialog.findViewById<TextView>(R.id.btnRate1)!!
        val btnRate2 = dialog.findViewById<TextView>(R.id.btnRate2)!!
        val btnRate3 = dialog.findViewById<TextView>(R.id.btnRate3)!!
        val btnRate35 = dialog.findViewById<TextView>(R.id.btnRate35)!!
        val btnRate4 = dialog.findViewById<TextView>(R.id.btnRate4)!!
        val btnRate45 = dialog.findViewById<TextView>(R.id.btnRate45)!!
        val btnRate5 = dialog.findViewById<TextView>(R.id.btnRate5)!!
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)!!

        btnRate1.setOnClickListener {
            submitRating(1.0, post)
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_rate_filled))
            image.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            dialog.dismiss()
            image.startAnimation(pop)
        }

        btnRate2.setOnClickListener {
            submitRating(2.0, post)
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_rate_filled))
            image.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            dialog.dismiss()
            image.startAnimation(pop)
        }

        btnRate3.setOnClickListener {
            submitRating(3.0, post)
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_rate_filled))
            image.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            dialog.dismiss()
            image.startAnimation(pop)
        }

        btnRate35.setOnClickListener {
            submitRating(3.5, post)
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_rate_filled))
            image.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            dialog.dismiss()
            image.startAnimation(pop)
        }

        btnRate4.setOnClickListener {
            submitRating(4.0, post)
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_rate_filled))
            image.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            dialog.dismiss()
            image.startAnimation(pop)
        }

        btnRate45.setOnClickListener {
            submitRating(4.5, post)
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_rate_filled))
            image.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            dialog.dismiss()
            image.startAnimation(pop)
        }

        btnRate5.setOnClickListener {
            submitRating(5.0, post)
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_rate_filled))
            image.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_IN);
            dialog.dismiss()
            image.startAnimation(pop)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        // The sheet is shown only when the post belongs to someone else, so tapping rate on one's
        // own post does nothing visible.
        if(post.profile != FirebaseAuth.getInstance().currentUser?.uid) {
            dialog.show()
        }
    }

    /**
     * Fetches the post owner's token into the token field and then sends the like push; the
     * returned value is read before the fetch completes.
     */
    private fun getToken(post: Post): String {
        FirebaseFirestore.getInstance().collection("hurdlers")
            .document(post.profile)
            .get()
            .addOnSuccessListener { documentSnapshot ->
                if (documentSnapshot.getString("token") != null) {
                    token = documentSnapshot["token"] as String
                } else {
                    token = post.receiverToken
                }
                // Called inside the listener so sendLikePushNotification reads the token set just
                // above.
                sendLikePushNotification(post)
            }
        return token

    }

    /**
     * Same token lookup as getToken, ending in the comment push that also fans out to earlier
     * commenters.
     */
    private fun getCommentToken(post: Post, commentData: String): String {
        FirebaseFirestore.getInstance().collection("hurdlers")
            .document(post.profile)
            .get()
            .addOnSuccessListener { documentSnapshot ->
                if (documentSnapshot.getString("token") != null) {
                    token = documentSnapshot["token"] as String
                } else {
                    token = post.receiverToken
                }
                sendCommentPushNotification(post.id, commentData)
            }
        return token

    }

    /**
     * Same token lookup, ending in the rating push; the completion listener only reads the
     * exception and takes no action.
     */
    private fun getRateToken(post: Post, rating: Double): String {
        FirebaseFirestore.getInstance().collection("hurdlers")
            .document(post.profile)
            .get()
            .addOnSuccessListener { documentSnapshot ->
                if (documentSnapshot.getString("token") != null) {
                    token = documentSnapshot["token"] as String
                } else {
                    token = post.receiverToken
                }
                sendPushRateNotification(post, rating)
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            val e = task.exception
                            if (e is FirebaseFunctionsException) {
                                e.message
                            }
                        }
                    }
            }
        return token

    }

    /**
     * Adds a "like" document to the notifications collection, then starts the token lookup and
     * push.
     */
    private fun addLikeNotification(post: Post) {
        val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val notificationData = HashMap<String, Any>()
        notificationData["postId"] = post.id
        notificationData["senderId"] = FirebaseAuth.getInstance().currentUser!!.uid
        notificationData["receiverId"] = post.profile
        // Sender details come from local preferences, with "Someone" and an empty photo URL as
        // defaults when they are unset.
        notificationData["senderName"] = pref.getString(App.PREF_KEY_USERNAME, "Someone").toString()
        notificationData["message"] = ""
        notificationData["profileImageUrl"] =
            pref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
        notificationData["type"] = "like"
        notificationData["notificationDate"] = FieldValue.serverTimestamp()
        notificationData["receiverToken"] = post.receiverToken
        notificationData["postMediaUrl"] = post.imageUrl

        FirebaseFirestore.getInstance()
            .collection("notifications")
            .add(notificationData)
            .addOnSuccessListener {
                getToken(post)
            }
    }

    /**
     * Builds a "rate" notification whose message is a star string chosen for the score, then
     * starts the token lookup and rating push.
     */
    private fun sendRateNotification(post: Post, rating: Double) {
        val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        var emoji = ""

        // Matches exact values; only the seven scores from ratePost have a string, and any other
        // value leaves the message empty.
        when (rating) {
            1.0 -> emoji = "\u2b50\ufe0f"
            2.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f"
            3.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f"
            3.5 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\u2728\ufe0f"
            4.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f"
            4.5 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\u2b50\ufe0f\u2728"
            5.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f"
        }

        val notificationData = HashMap<String, Any>()
        notificationData["postId"] = post.id
        notificationData["senderId"] = FirebaseAuth.getInstance().currentUser!!.uid
        notificationData["receiverId"] = post.profile
        notificationData["senderName"] = pref.getString(App.PREF_KEY_USERNAME, "Someone").toString()
        notificationData["message"] = emoji
        notificationData["profileImageUrl"] =
            pref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
        notificationData["type"] = "rate"
        notificationData["notificationDate"] = FieldValue.serverTimestamp()
        notificationData["receiverToken"] = post.receiverToken
        notificationData["postMediaUrl"] = post.imageUrl

        FirebaseFirestore.getInstance()
            .collection("notifications")
            .add(notificationData)
            .addOnSuccessListener {
                getRateToken(post, rating)
            }

    }

    /**
     * Calls the "sendNotification" function with the post id, the token field and a "liked your
     * post" title, and maps the result to a String.
     */
    private fun sendLikePushNotification(post: Post): Task<String> {
        val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val data = hashMapOf(
            "postid" to post.id,
            "token" to token,
            "title" to pref.getString(App.PREF_KEY_USERNAME, "Someone") + " liked your post",
            "body" to "\uD83D\uDD25\uFE0F"
        )
        return functions
            .getHttpsCallable("sendNotification")
            .call(data)
            .continueWith { task ->
                (task.result?.data as String)
            }
    }

    /**
     * Same call as the like push, with a "rated your post" title and the same per-score strings as
     * sendRateNotification.
     */
    private fun sendPushRateNotification(post: Post, rating: Double): Task<String> {
        var emoji = ""

        when (rating) {
            1.0 -> emoji = "\u2b50\ufe0f"
            2.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f"
            3.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f"
            3.5 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\u2728\ufe0f"
            4.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f"
            4.5 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\u2b50\ufe0f\u2728"
            5.0 -> emoji = "\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f"
        }

        val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val data = hashMapOf(
            "postid" to post.id,
            "token" to token,
            "title" to pref.getString(App.PREF_KEY_USERNAME, "Someone") + " rated your post",
            "body" to emoji
        )
        return functions
            .getHttpsCallable("sendNotification")
            .call(data)
            .continueWith { task ->
                (task.result?.data as String)
            }
    }

    /**
     * Reads the post document to refresh caption, toolbar title, counts and average, then loads
     * the comments; it runs on first show and again after each stored comment.
     */
    fun getStats() {
        FirebaseFirestore.getInstance().collection("post").document(post.id)
            .get().addOnSuccessListener { document ->
                if (document != null) {
                    if (document.get("caption") != null) {
                        tvCaption.text = document.get("caption") as String
                    }
                    if (document.get("userName") != null) {
                        toolbar.title = "${document.get("userName") as String}'s post"
                    }
                    // A missing field keeps the previous list and count, so on a fresh screen the
                    // count stays 0.
                    if (document.get("likes_array") != null) {
                        likeList = document.get("likes_array") as ArrayList<String>
                        likeCount = likeList.size
                    }

                    if (document.get("rates_array") != null) {
                        rateList = document.get("rates_array") as ArrayList<String>
                    }

                    // The average is the plain mean of stored values; for [4, 5, 3.5] the total is
                    // 12.5 over 3, giving 4.1666….
                    if (document.get("rates_array_integers") != null) {
                        rateListIntegers = document.get("rates_array_integers") as ArrayList<Number>
                        rateCount = rateListIntegers.size
                        var total = 0.0
                        for (rating: Number in rateListIntegers) {
                            total += rating.toDouble()
                        }
                        // Rounding is upward to two decimals, so 4.1666… shows as 4.17.
                        val df = DecimalFormat("#.00")
                        df.roundingMode = RoundingMode.CEILING
                        // With an empty list this is 0.0 / 0, which is NaN, fails every test below
                        // and shows "No Ratings".
                        val average = total / rateCount
                        // Four bands, each with its own emoji prefix: 4.5 and up, 3 up to 4.5, 2
                        // up to 3, and 1 through 2; for example 4.17 falls in the second band.
                        if (average >= 4.5) {
                            tvAVG.text =
                                "\uD83D\uDC8E " + df.format(average).toString()
                        } else if (average >= 3 && average < 4.5) {
                            tvAVG.text =
                                "\uD83D\uDD25 " + df.format(average).toString()
                        } else if (average >= 2 && average < 3) {
                            tvAVG.text =
                                "\uD83C\uDF0A " + df.format(average).toString()
                        } else if (average >= 1 && average <= 2) {
                            tvAVG.text =
                                "\uD83D\uDCA9 " + df.format(average).toString()
                        } else {
                            // Also reached for an average below 1.
                            tvAVG.text = "No Ratings"
                        }
                    }

                }
                val ending: String
                // The rating count comes from the rater ids; exactly one gives the singular, for
                // example "3 Likes   1 Rating", and 0 or more than 1 give "Ratings".
                if (rateList.size == 0 || rateList.size > 1) {
                    ending = " Ratings"
                } else {
                    ending = " Rating"
                }
                tvStats.text =
                    "$likeCount Likes   ${rateList.size}$ending"
                // Runs even when the document is null, so media and comments still load.
                getComments()
            }
    }

    override fun onDestroy() {
        // The views are set once the post shows, which a closed or failed load never reaches.
        val myPlayer = if (this::vvVideo.isInitialized) vvVideo.player else null
        myPlayer?.release()
        super.onDestroy()
    }

    /**
     * Shows the post media and reloads the comment list; since getStats calls it after each new
     * comment, it may run more than once per screen.
     */
    private fun getComments() {
        commentsList.clear()
        // Only the exact type "photo" is drawn as an image; any other or default type is treated
        // as a video URL.
        if (post.type == "photo") {
            vvVideo.visibility = View.GONE
            Glide.with(applicationContext)
                .load(post.imageUrl)
                .centerCrop()
                .into(ivPostMedia)
        } else {
            val videoUri = Uri.parse(post.imageUrl)
            val mediaItem = MediaItem.fromUri(videoUri)
            // A player from an earlier call is released before the new one replaces it.
            if (this::player.isInitialized) player.release()
            player = SimpleExoPlayer.Builder(this@AddCommentActivity).build()
            player.setMediaItem(mediaItem)
            vvVideo.player = player
            vvVideo.hideController()
            vvVideo.useController = false
            // The video loops with controls hidden and starts as soon as it is prepared.
            vvVideo.player?.repeatMode = Player.REPEAT_MODE_ONE
            player.prepare()
            player.play()
        }
        // Loads every comment whose postId matches; no sort is requested in the query.
        FirebaseFirestore.getInstance().collection("comments")
            .whereEqualTo("postId", post.id)
            .get()
            .addOnSuccessListener { docs ->
                if (docs.size() == 0) {
                    findViewById<TextView>(R.id.tvNoComments).visibility = View.VISIBLE
                } else {
                    for (document in docs) {
                        val comment = Comment()
                        comment.profileImageUrl = document.get("profileImageUrl") as String?
                        comment.username = document.get("userName") as String?
                        comment.text = document.get("text") as String?
                        comment.profileId = document.get("profileId") as String?
                        if (document.get("receiverToken") != null) {
                            comment.receiverToken = document.get("receiverToken") as String?
                        }
                        // Comments with empty text are kept out of the list and so are neither
                        // shown nor notified.
                        if (comment.text.isNotEmpty()) {
                            commentsList.add(comment)
                        }
                    }
                    // A new adapter is built on each load rather than updating the old one; with
                    // no comments the previous adapter is left in place and the empty label is
                    // shown.
                    commentsAdapter = PostCommentsAdapter(this, commentsList)
                    rvComments.adapter = commentsAdapter
                    findViewById<TextView>(R.id.tvNoComments).visibility = View.GONE
                }
            }
    }

    /**
     * Stores a comment for the signed-in user and starts the notification chain; signed-out users
     * get the account prompt instead.
     */
    private fun postComment(commentData: String) {
        //Only post comments if user is signed in
        if (FirebaseAuth.getInstance().currentUser != null) {
            val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
            //Create comment data to be posted to database
            val comment = HashMap<String, Any>()
            comment["postId"] = post.id
            comment["profileId"] = FirebaseAuth.getInstance().currentUser!!.uid
            comment["userName"] = pref.getString(App.PREF_KEY_USERNAME, "A Waver").toString()
            comment["firstName"] = pref.getString(App.PREF_KEY_FIRSTNAME, "Name").toString()
            comment["lastName"] = pref.getString(App.PREF_KEY_LASTNAME, "Unknown").toString()
            comment["profileImageUrl"] =
                pref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
            // The stored text is read straight from the field without trimming, while the check
            // below uses the trimmed value, so input of only spaces is rejected.
            comment["text"] = findViewById<EditText>(R.id.etComment).text.toString()
            comment["commentDate"] = FieldValue.serverTimestamp()
            // The commenter's own token is stored with the comment so later commenters can push to
            // them through sendCommentPushNotification.
            comment["receiverToken"] = getSharedPreferences(App.PREF_KEY_USER_TOKEN, Context.MODE_PRIVATE).getString("token", "").toString()


            //Post comment
            val docRef = FirebaseFirestore.getInstance().collection("comments")

            if (commentData.length > 0) {
                // The list and stats are refreshed only after the write succeeds.
                docRef.add(comment)
                    .addOnSuccessListener {
                        getStats()
                    }
                // A notification document is added only when commenting on another user's post; on
                // one's own post the keyboard is hidden and the field cleared here instead.
                if (FirebaseAuth.getInstance().currentUser!!.uid != post.profile) {
                    addCommentNotification()
                } else {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etComment).windowToken, 0)
                    findViewById<EditText>(R.id.etComment).setText("")
                }
                // The push step runs in both cases; for one's own post it skips the owner and only
                // notifies earlier commenters.
                getCommentToken(post, commentData)
            } else {
                Toast.makeText(this, "You didn't even say anything....", Toast.LENGTH_LONG).show()
            }

        } else {
            val builder = AlertDialog.Builder(this@AddCommentActivity)
            builder.setMessage("Log in or create an account to view and comment on posts")
                .setTitle("Account Required")
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, id ->
                    val i = Intent(this, OnboardingActivity::class.java)
                    startActivity(i)
                }
                .setNegativeButton("Not Now") { dialog, id ->
                }
            val alert = builder.create()
            alert.show()
        }


    }

    /**
     * Adds a "comment" notification and, once stored, marks the receiver as having unread
     * notifications.
     */
    private fun addCommentNotification() {
        val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val notificationData = HashMap<String, Any>()
        notificationData["postId"] = post.id
        notificationData["senderId"] = FirebaseAuth.getInstance().currentUser!!.uid
        notificationData["receiverId"] = post.profile
        notificationData["senderName"] = pref.getString(App.PREF_KEY_USERNAME, "Someone").toString()
        // Reads the field at call time; it is still filled, because the clearing in
        // sendCommentPushNotification waits for the token fetch.
        notificationData["message"] =
            findViewById<EditText>(R.id.etComment).text.toString().trim()
        notificationData["profileImageUrl"] =
            pref.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
        notificationData["type"] = "comment"
        notificationData["notificationDate"] = FieldValue.serverTimestamp()
        notificationData["receiverToken"] = post.receiverToken
        notificationData["postMediaUrl"] = post.imageUrl

        FirebaseFirestore.getInstance()
            .collection("notifications")
            .add(notificationData)
            .addOnSuccessListener {
                setUnreadNotificationForReceiver(post.profile)
            }
        // Hides the keyboard right away, without waiting for the write.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etComment).windowToken, 0)

    }

    override fun onPause() {
        super.onPause()
        // Pauses only posts typed "video"; onDestroy releases the player.
        if (post.type == "video") {
            vvVideo.player?.pause()
        }
    }

    /**
     * Sends the comment push to the post owner, unless the commenter is the owner, and then to
     * each earlier commenter with a stored token.
     */
    private fun sendCommentPushNotification(postid: String, commentData: String) {
        val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val profileidList = ArrayList<String?>()
        // Clearing here, after the token fetch, keeps the text available to
        // addCommentNotification, which reads it first.
        findViewById<EditText>(R.id.etComment).setText("")

        if (post.profile != FirebaseAuth.getInstance().currentUser?.uid) {
            val data = hashMapOf(
                "postid" to postid,
                "token" to token,
                "title" to pref.getString(App.PREF_KEY_USERNAME, "Someone") + " commented",
                "body" to commentData
            )
            functions.getHttpsCallable("sendNotification")
                .call(data)
                .continueWith { task ->
                    (task.result?.data as String)
                }
        }

        // The owner was handled above, so owner comments are skipped here.
        for (comment in commentsList) {
            if (comment.profileId != post.profile) {
                // Each other commenter is notified once: already-notified ids, the current user
                // and comments without a token are skipped; for example three comments by one user
                // give one push.
                if (comment.profileId !in profileidList && !comment.receiverToken.isNullOrEmpty() && comment.profileId != FirebaseAuth.getInstance().currentUser?.uid) {
                    val data = hashMapOf(
                        "postid" to postid,
                        "token" to comment.receiverToken,
                        "title" to pref.getString(App.PREF_KEY_USERNAME, "Someone") + " commented",
                        "body" to commentData
                    )
                    functions.getHttpsCallable("sendNotification")
                        .call(data)
                        .continueWith { task ->
                            (task.result?.data as String)
                        }
                    // Recorded after sending so later comments by the same user are skipped.
                    profileidList.add(comment.profileId)
                }
            }
        }
    }

    /**
     * Sets a flag on the receiver's user document; nothing here sets it back to false.
     */
    private fun setUnreadNotificationForReceiver(receiverId: String) {
        FirebaseFirestore.getInstance().collection("hurdlers")
            .document(receiverId)
            .update("hasNotifications", true)
    }

    private fun goProfile() {
        if (FirebaseAuth.getInstance().currentUser != null) {
            val nextActivity = Intent(this, ProfileActivity::class.java)
            // Opens the post owner's profile, not the viewer's.
            nextActivity.putExtra("profile_id", post.profile)
            startActivity(nextActivity)
        } else {
            val builder = AlertDialog.Builder(this@AddCommentActivity)
            builder.setMessage("Log in or sign up to view profiles")
                .setTitle("Account Required")
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, id ->
                    val i = Intent(this, OnboardingActivity::class.java)
                    startActivity(i)
                }
                .setNegativeButton("Not Now") { dialog, id ->
                }
            val alert = builder.create()
            alert.show()
        }

    }

    /**
     * Loads one interstitial for this screen; once loaded, its dismissal finishes the activity, so
     * showing it ends the screen when closed.
     */
    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            getString(R.string.post_detail_interstitial_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitial = ad
                    this@AddCommentActivity.interstitial?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            this@AddCommentActivity.finish()
                        }

                        override fun onAdShowedFullScreenContent() {
                        }
                    }
                }

                // With no ad, tryShowInterstitial falls through to a plain finish.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitial = null
                }
            }
        )
    }

    /**
     * Users whose stored account value is 0 see the loaded ad before leaving; any other value, or
     * no loaded ad, finishes at once.
     */
    private fun tryShowInterstitial() {
        val pref = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        val accountType = pref.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)
        if (accountType == 0 && interstitial != null) {
            interstitial?.show(this)
        } else {
            finish()
        }
    }
}
