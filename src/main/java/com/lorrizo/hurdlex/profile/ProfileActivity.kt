/*
 * Shows one user's profile screen, with a header and that user's posts stacked in a single
 * RecyclerView. Loading is a chain of Firestore callbacks: onCreate calls getLikes and getProfile
 * unless the profile is in App.blocked; getProfile fills a Waver and passes it to setProfile,
 * which calls getPosts, which builds both adapters once the posts arrive. Follower, following and
 * rating totals are kept in activity fields between those steps, and getPosts reads them when it
 * builds the header. Leaving through back or up goes through showInterstitial, which either shows
 * a loaded ad or finishes the activity. Video posts are played on scroll and paused in onPause,
 * and both map adapter positions to postsList with an offset of one for the header.
 */
package com.lorrizo.hurdlex.profile

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.log.ProgressLogActivity
import com.lorrizo.hurdlex.main.HomeRefreshListener
import com.lorrizo.hurdlex.model.Post
import com.lorrizo.hurdlex.model.Waver
import com.lorrizo.hurdlex.onboarding.OnboardingActivity
import com.priteza.unlimited.profile.ProfileHeaderAdapter
import com.priteza.unlimited.profile.ProfilePostsAdapter
import com.priteza.unlimited.profile.ProfileSettingsActivity

class ProfileActivity : AppCompatActivity(),HomeRefreshListener {

    /**
     * Id of the Firestore "hurdlers" document and the "profileId" value that posts are queried by.
     */
    var profileId = ""
    /**
     * Handle used by viewInstagram; getProfile overwrites it when the document has an "instagram"
     * field.
     */
    var instagram: String? = ""
    lateinit var toolbar:Toolbar
    lateinit var profileHeaderAdapter: ProfileHeaderAdapter
    lateinit var postsAdapter: ProfilePostsAdapter
    lateinit var layoutManger:LinearLayoutManager
    var postsList = ArrayList<Post>()
    /**
     * The following and followers lists stay empty unless the profile document has those arrays;
     * only their sizes and the follower check are used here.
     */
    var followingList = ArrayList<String>()
    var followersList = ArrayList<String>()
    var followingCount=0
    var followersCount = 0
    var isFollowing = false
    var userName: String? = ""
    /**
     * The likes and ratings lists are replaced with new list objects by getLikes, so the posts
     * adapter gets whichever lists these fields hold when getPosts builds it.
     */
    var likesList = arrayListOf<String>()
    var ratingsList = arrayListOf<String>()
    var ratingString = ""
    var postsCount = 0
    /**
     * Running sums over every rating of every fetched post, reset at the start of getPosts and
     * divided in its success callback.
     */
    var rateTotal:Double = 0.0
    var numberOfRatings = 0
    /**
     * Stays null until loadAd's callback gets an ad, and is set back to null if loading fails.
     */
    private var interstitial: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_linear)
        // A missing extra makes getStringExtra return null, and toString turns that into the text
        // "null", so profileId is never null.
        profileId = intent.getStringExtra("profile_id").toString()
        // Loading starts at once so an ad may be ready by the time the user leaves through
        // showInterstitial.
        loadAd()

        toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        layoutManger = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rvPosts).layoutManager = layoutManger
        findViewById<RecyclerView>(R.id.rvPosts).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The first fully visible row is used; position 0 is the header, and -1 means no
                // row is fully visible, so both fail the check below. For example, position 3 maps
                // to postsList[2].
                val position = layoutManger.findFirstCompletelyVisibleItemPosition()
                if (position > 0) {
                    try {
                        // Adapter position is offset by one for the profile header
                        if (postsList[position - 1].type == "video") {
                            // The cast throws when the view holder is a different type or is
                            // absent; the catch logs that and autoplay skips this scroll.
                            val playerViewHolder = (findViewById<RecyclerView>(R.id.rvPosts).findViewHolderForAdapterPosition(position) as PostsViewHolder)
                            val currentPlayer = playerViewHolder.player
                            if (!currentPlayer.isPlaying) {
                                currentPlayer.play()
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("AUTOPLAY", "No video to play at $position", e)
                    }
                }
            }
        })
        // A blocked profile loads nothing and the list stays empty; unblockUser removes the id and
        // then runs these same two calls.
        if(!App.blocked.contains(profileId)) {
            getLikes()
            getProfile()
        }

    }

    fun loadAd(){
        val adRequest = AdRequest.Builder().build()

        // The load is asynchronous, so this returns before either callback runs.
        InterstitialAd.load(this, this.getString(R.string.profile_interstitial_id), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The interstitialAd reference will be null until
                    // an ad is loaded.
                    interstitial = interstitialAd
                    interstitial?.fullScreenContentCallback = object: FullScreenContentCallback(){
                        override fun onAdShowedFullScreenContent() {

                        }

                        override fun onAdDismissedFullScreenContent() {
                            // Finishing on dismissal means the screen closes after the ad, as it
                            // does when no ad is shown.
                            finish()
                        }
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitial = null
                }
            })
    }

    private fun showInterstitial(){
        // An ad is shown only when the stored account value is 0, which is also the default when
        // nothing is stored, and an ad has loaded. In every other case the activity finishes at
        // once.
        val sharedPreferences: SharedPreferences = getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE)
        val accountValue = sharedPreferences.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)
        if(accountValue == 0 && interstitial!=null) {
            interstitial?.show(this)
        }else{
            finish()
        }
    }

    private fun viewProgress(){
        // The progress screen is told which user to show through the "userid" extra.
        val intent = Intent(this,ProgressLogActivity::class.java)
        intent.putExtra("userid",profileId)
        startActivity(intent)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if(item.itemId== android.R.id.home){
            showInterstitial()
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Reads the likes and ratings arrays of the signed-in user, not of the profile being viewed.
     * With no signed-in user, the lists are just left cleared.
     */
    private fun getLikes(){
        likesList.clear()
        ratingsList.clear()
            val firestore = FirebaseFirestore.getInstance()
            if(FirebaseAuth.getInstance().currentUser!=null) {
                firestore
                    .collection("hurdlers")
                    .document(FirebaseAuth.getInstance().currentUser!!.uid)
                    .get()
                    .addOnSuccessListener { snapshot ->

                        if(snapshot.get("likes")!=null){
                            // Each array replaces the list with the one Firestore returned; a
                            // missing field leaves the list empty because of the clear above.
                            likesList = snapshot.get("likes") as (ArrayList<String>)
                        }
                        if(snapshot.get("ratings")!=null){
                            ratingsList = snapshot.get("ratings") as (ArrayList<String>)
                        }
                    }
                    .addOnFailureListener {  exception ->
                        Log.d("LIKES",exception.message.toString())
                    }
            }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Viewing one's own profile skips the interstitial step.
        if(profileId!=FirebaseAuth.getInstance().currentUser?.uid) {
            showInterstitial()
        }
    }

    private fun showProfileOptions() {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.layout_profile_options_sheet)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_bottom_sheet_heading)!!
        tvTitle.text = "More Options"
        val btnProgress = dialog.findViewById<TextView>(R.id.btnProgress)!!
        val btnUnblock = dialog.findViewById<TextView>(R.id.btnUnblock)!!
        val btnInstagram = dialog.findViewById<TextView>(R.id.btnInstagram)!!
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)!!

        // The unblock option is made visible only for a profile in App.blocked; otherwise its
        // visibility comes from the layout.
        if(App.blocked.contains(profileId)){
            btnUnblock.visibility = View.VISIBLE
        }

        btnUnblock.setOnClickListener {
            unblockUser()
        }
        btnProgress.setOnClickListener {
            viewProgress()
        }
        btnInstagram.setOnClickListener {
            viewInstagram()
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }

    /**
     * The local set is changed before the write, so the id counts as unblocked even if the
     * Firestore update fails. Reloading waits for the write to succeed.
     */
    private fun unblockUser(){
        App.blocked.remove(profileId)
        val firestore = FirebaseFirestore.getInstance()
        firestore.collection("hurdlers")
            .document(FirebaseAuth.getInstance().currentUser!!.uid)
            .update("blocked",FieldValue.arrayRemove(profileId))
            .addOnSuccessListener {
                getLikes()
                getProfile()
            }
            .addOnFailureListener {

            }
    }

    fun viewInstagram(){
        // An empty handle falls back to the fixed "hurdlex" account; a null handle is not caught
        // here and ends up in the URL as "null".
        if(instagram==""){
            instagram = "hurdlex"
        }
        val uri: Uri = Uri.parse("http://instagram.com/$instagram")
        val instagramAppIntent = Intent(Intent.ACTION_VIEW, uri)
        // Limiting the intent to the app's package makes startActivity throw when that app is
        // missing, and the catch below opens the same URL with any app that can view it.
        instagramAppIntent.setPackage("com.instagram.android")

        try {
            startActivity(instagramAppIntent)
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/$instagram")
                )
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            R.id.menu_settings->{
                // One menu item does two jobs: on one's own profile it opens settings, on anyone
                // else's it opens the options sheet.
                if(FirebaseAuth.getInstance().currentUser?.uid==profileId){
                    //settings
                    val intent = Intent(this, ProfileSettingsActivity::class.java)
                    startActivity(intent)
                }
                else {

                    showProfileOptions()
                }
                true
            }
            android.R.id.home-> {
                showInterstitial()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_profile,menu)
        // On someone else's profile the first menu item is relabelled, which matches the options
        // sheet that onOptionsItemSelected opens for it.
        if(FirebaseAuth.getInstance().currentUser?.uid!=profileId){
            menu.getItem(0).title = "MORE"
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun getProfile(){

        // Without a signed-in user the onboarding screen is started and nothing is fetched; this
        // activity is not finished here.
        if(FirebaseAuth.getInstance().currentUser==null){
            // not logged in
            val intent = Intent(this, OnboardingActivity::class.java)
            startActivity(intent)
        }
        else{
            val firestore = FirebaseFirestore.getInstance()
            firestore
                .collection("hurdlers")
                .document(profileId)
                .get()
                .addOnSuccessListener {  snapshot ->
                    if(snapshot!=null) {
                        val waver = Waver()
                        // When both fields are non-empty, "id" wins because it is read second;
                        // "uid" = "a" and "id" = "b" give waver.id = "b".
                        if (snapshot.getString("uid")?.isNotEmpty() == true) {
                            waver.id = snapshot.get("uid") as String
                        }
                        if (snapshot.getString("id")?.isNotEmpty() == true) {
                            waver.id = snapshot.get("id") as String
                        }
                        if (snapshot.get("following")!=null){
                            followingList = snapshot.get("following") as ArrayList<String>
                            followingCount = followingList.size
                        }
                        if(snapshot.get("followers")!=null){
                            followersList = (snapshot.get("followers") as ArrayList<String>)
                            followersCount = followersList.size
                            // isFollowing is only ever set to true here, so a refresh after
                            // unfollowing leaves it true for the life of this activity.
                            if(followersList.contains(FirebaseAuth.getInstance().currentUser?.uid)){
                                isFollowing = true
                            }
                        }

                        if (snapshot.get("imageUrl") != null) {
                            waver.imageUrl = snapshot.get("imageUrl") as String
                        }
                        if (snapshot.get("firstName") != null) {
                            waver.firstName = snapshot.get("firstName") as String
                        }
                        if (snapshot.get("lastName") != null) {
                            waver.lastName = snapshot.get("lastName") as String
                        }
                        if (snapshot.get("userName") != null) {
                            waver.username = snapshot.get("userName") as String
                        }
                        if (snapshot.get("pattern") != null) {
                            waver.pattern = snapshot.get("pattern") as String
                        }
                        if (snapshot.get("instagram") != null) {
                            waver.instagram = snapshot.get("instagram") as String
                            instagram = waver.instagram
                        }
                        // Any "featured" value replaces the pattern read from "pattern", so this
                        // check must stay after the "pattern" one.
                        if (snapshot.get("featured") != null) {
                            waver.pattern = "Top"
                        }
                        if (snapshot.get("accountType") != null) {
                            waver.accountType = snapshot.get("accountType") as String
                        }
                        // The username becomes the toolbar title; it was set to empty in onCreate
                        // so nothing shows before this.
                        toolbar.title = waver.username
                        // Posts are loaded only after the profile document arrives, because the
                        // header built in getPosts needs the Waver and the counts set above.
                        setProfile(waver)

                    }
                }
                .addOnFailureListener {  exception ->

                }

        }
    }
    private fun getPosts(waver:Waver){
        // The list and rating totals are reset here because getPosts runs again after an unblock
        // or a refresh, and the new sums must not add onto the old ones. The shown adapter holds
        // this same list, so it is told of the clearing.
        postsList.clear()
        if (this::postsAdapter.isInitialized) postsAdapter.notifyDataSetChanged()
        rateTotal = 0.0
        numberOfRatings = 0
        val firestore = FirebaseFirestore.getInstance()
        firestore
            .collection("post")
            .whereEqualTo("profileId", profileId)
            .orderBy("postDate", Query.Direction.DESCENDING)
            .get()
            .addOnSuccessListener {  snapshot ->
                if(snapshot.size()==0){
                    postsCount = 0
                }
                else{

                    for(item in snapshot){
                        val post = Post()

                        // getString returns null for a missing field and toString turns it into
                        // "null", so imageUrl is never null and the check with !! further down
                        // cannot throw.
                        post.profile =item.getString("profileId").toString()

                        post.profileImageUrl = item.getString("profileImageUrl")

                        post.imageUrl = item.getString("imageUrl").toString()
                        post.caption = item.getString("caption")
                        post.id = item.id
                        // A post with no "type" field is treated as a photo, so the autoplay and
                        // pause code never treats it as a video.
                        if(item.getString("type")!=null) {
                            post.type = item.getString("type")
                        }
                        else{
                            post.type = "photo"
                        }
                        post.lastName = item.get("lastName") as String?
                        post.firstName = item.get("firstName") as String?
                        post.userName = item.get("userName") as String?
                        if(item.getString("receiverToken")!=null) {
                            post.receiverToken = item.get("receiverToken").toString()
                        }
                        else{
                            post.receiverToken = ""
                        }

                        //ratings
                        if(item.get("rates_array_integers")!=null){

                            // Every rating is added to the profile totals, including ratings of
                            // posts left out of postsList below. For example, posts rated [4, 5]
                            // and [3] give rateTotal 12.0 and numberOfRatings 3.
                            post.ratings = item.get("rates_array_integers") as (ArrayList<Number>)
                            for( r in post.ratings){
                                rateTotal+=r.toDouble()
                                numberOfRatings++
                            }
                        }

                        // Posts whose image URL contains "asset" are counted in the ratings but
                        // never listed or counted in the header's post total.
                        if(!post.imageUrl!!.contains("asset")){
                            postsList.add(post)
                        }

                    }
                }
                    // With the numbers above the rating is 12.0 / 3 = 4.0. With no ratings it is
                    // 0.0 / 0, which gives NaN, and that value is passed to the header.
                    val rating = rateTotal/numberOfRatings.toDouble()
                    // The header's post count is postsList.size after filtering, not the number of
                    // documents the query returned.
                    profileHeaderAdapter = ProfileHeaderAdapter(waver,rating,numberOfRatings,followersCount,followingCount,postsList.size,this)
                    profileHeaderAdapter.isFollowing = isFollowing
                    postsAdapter = ProfilePostsAdapter(postsList,likesList,ratingsList,this )
                    // The header comes first in the concatenated adapter, which is why post i sits
                    // at adapter position i + 1 in the scroll and pause code.
                    val concatAdapter = ConcatAdapter(profileHeaderAdapter,postsAdapter)

                    // A new pair of adapters is built on every load and replaces the old one, so a
                    // refresh rebuilds the whole list.
                    findViewById<RecyclerView>(R.id.rvPosts).adapter = concatAdapter


            }
            .addOnFailureListener {  exception ->

            }
    }

    private fun setProfile(waver:Waver){

        // Only on one's own profile are the stored account details checked: first name, last name,
        // username and photo URL, in that order, must all be non-empty.
        if(profileId==FirebaseAuth.getInstance().currentUser?.uid){
            val accountDetailsPreference: SharedPreferences? = getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE)
            val firstName = accountDetailsPreference?.getString(App.PREF_KEY_FIRSTNAME, "").toString()
            if(firstName.isNotEmpty()){
                val lastName = accountDetailsPreference?.getString(App.PREF_KEY_LASTNAME, "").toString()
                if(lastName.isNotEmpty()){
                    val userName = accountDetailsPreference?.getString(App.PREF_KEY_USERNAME, "").toString()
                    if(userName.isNotEmpty()){
                        val profileImageUrl =
                            accountDetailsPreference?.getString(App.PREF_KEY_PROFILE_PHOTO_URL, "").toString()
                        if(profileImageUrl.isNotEmpty()){
                        // When every detail is present the posts load and the return skips both
                        // the dialog and the final getPosts call.
                        getPosts(waver)
                            return
                        }
                    }
                }
            }
            // The dialog is skipped while the activity is finishing, because showing a dialog for
            // a closing activity can fail.
            if(!isFinishing) {
                showIncompleteProfileDialog()
            }
        }

        // Reached for other users' profiles and after the incomplete-profile dialog, so getPosts
        // runs once on every path.
        getPosts(waver)

    }

    private fun showIncompleteProfileDialog() {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setTitle("Your profile is incomplete")
        builder.setMessage("Please update your information")

        // Settings is started on top of this screen; the profile is not reloaded when the user
        // returns.
        builder.setPositiveButton("Settings"){ dialog, which ->
            startActivity(Intent(this, ProfileSettingsActivity::class.java))

        }
        builder.setNegativeButton("Not Now"){ dialog, which ->

        }


        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Players are paused before super.onPause so no video keeps playing once the screen is
     * covered.
     */
    override fun onPause() {
        pauseAllVideoPlayback()
        super.onPause()
    }

    fun pauseAllVideoPlayback(){
        // With an empty list, lastIndex is -1 and the loop is skipped.
        var lastIndex = postsList.size - 1
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                if (postsList[i].type == "video") {
                    try {
                        // Adapter position is offset by one for the profile header
                        val playerViewHolder = findViewById<RecyclerView>(R.id.rvPosts).findViewHolderForAdapterPosition(i + 1) as PostsViewHolder?
                        val currentPlayer = playerViewHolder?.player
                        // findViewHolderForAdapterPosition returns null for rows that are not laid
                        // out, so only on-screen players can be paused.
                        if (playerViewHolder != null) {
                            if (currentPlayer!=null && currentPlayer.isPlaying) {
                                playerViewHolder.player.pause()
                            }
                        }

                    }
                    catch (e:NullPointerException) {

                    }

                }
            }
        }
    }

    /**
     * Refreshing reloads the profile and, through setProfile, the posts; the likes and ratings
     * lists are not fetched again.
     */
    override fun onReadyToRefresh() {
        getProfile()

    }

}
