/*
 * Shows the signed-in user's home feed: the newest posts in a list, headed by a shuffled strip of
 * highly rated photos. A refresh runs a fixed chain. refreshHome calls getLikes, which reads the
 * user's likes, ratings, following and blocked lists. getLikes then calls getAllPosts, which fills
 * postsList and topWaversList and installs a ConcatAdapter with the strip first and the posts
 * after it. Because the strip takes adapter position 0, every video play and pause call maps post
 * index i to adapter position i + 1. Those lists are shared between the loaders, the adapters and
 * the click handlers.
 */
package com.lorrizo.hurdlex.main

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.BaseFragment
import com.lorrizo.hurdlex.MainActivity
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.comments.AddCommentActivity
import com.lorrizo.hurdlex.model.Post
import com.lorrizo.hurdlex.model.Waver
import com.lorrizo.hurdlex.notifications.NotificationsActivity
import com.lorrizo.hurdlex.profile.PostsAdapter
import com.lorrizo.hurdlex.profile.PostsViewHolder
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Registers itself as the top-strip click listener and as the refresh target that MainActivity
 * calls through onReadyToRefresh.
 */
class HomeFragment : BaseFragment(), TopWaversAdapter.ItemClickListener, HomeRefreshListener{

    lateinit var postsAdapter:PostsAdapter
    lateinit var topWaversAdapter: TopWaversAdapter
    lateinit var layoutManger: LinearLayoutManager
    /**
     * Replaced by a new list on each getAllPosts run, so an adapter already on screen keeps the
     * list it was built with.
     */
    var postsList = arrayListOf<Post>()
    /**
     * Holds profile ids and post ids; getAllPosts drops a post when either its profile or its own
     * id appears here.
     */
    var blocked = arrayListOf<String>()
    var topWaversList = arrayListOf<Post>()
    /**
     * Ids of featured hurdlers, filled by getDefaultPosts and used by getPersonalizedPosts as the
     * fallback filter.
     */
    var topWaverIds = arrayListOf<String>()
    /**
     * Post ids the user has liked; getLikes replaces this with the list from the user's document,
     * and the adapters and onItemClick read it.
     */
    var likesList = arrayListOf<String>()
    var ratingsList = arrayListOf<String>()
    /**
     * Profile ids from the user's document; only getPersonalizedPosts reads it.
     */
    var following = arrayListOf<String>()
    var profilesToUpdate = arrayListOf<String>()
    var ratingsForThisProfile = arrayListOf<Double>()
    lateinit var rvPosts: RecyclerView
    lateinit var layout: SwipeRefreshLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val root = inflater.inflate(R.layout.fragment_home_linear, container, false)
        // Needed so the notifications item from menu_home is added to the toolbar.
        setHasOptionsMenu(true)
        rvPosts = root.findViewById(R.id.rvPosts)
        layoutManger = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvPosts.isNestedScrollingEnabled = false
        rvPosts.layoutManager = layoutManger

        // When scrolling settles, starts the video in the first fully visible row if it is not
        // already playing.
        rvPosts.addOnScrollListener(object : RecyclerView.OnScrollListener(){


            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Subtracts one because adapter position 0 is the top strip, so adapter position 3
                // is postsList[2].
                var first = layoutManger.findFirstCompletelyVisibleItemPosition() - 1
                // A failed cast or a missing holder is swallowed here, which leaves playback as it
                // was.
                try{
                    if(first >= 0) {
                        val vh =
                            rvPosts.findViewHolderForAdapterPosition(first + 1) as PostsViewHolder

                        if(postsList[first].type =="video"){

                            if(!vh.player.isPlaying) {
                                vh.player.play()
                            }
                        }

                    }
                }catch (e: Exception){

                }

            }
        })

        layout = root.findViewById(R.id.swipeRefreshLayout)
        val color = ContextCompat.getColor(requireContext(), R.color.myAccentColor)
        layout.setColorSchemeColors(color, color)


        // A pull-to-refresh reruns the whole load chain, and getAllPosts turns the spinner off.
        layout.setOnRefreshListener {
            refreshHome()
        }

        // Lets MainActivity ask this fragment to reload through onReadyToRefresh.
        MainActivity.homeRefreshListener = this

        // Empties the lists before the first load so that a recreated view does not start with
        // stale data.
        topWaverIds.clear()
        topWaversList.clear()
        postsList.clear()
        refreshHome()
        return root

    }

    /**
     * Every reload starts at getLikes, so the user's likes, ratings and blocked lists are current
     * before any posts are filtered.
     */
    private fun refreshHome() {
        super.onResume()
        getLikes()

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_home, menu)
        // The icon is mutated before tinting, so the color filter stays on this menu's drawable
        // rather than on other uses of the same resource.
        val icon = menu.findItem(R.id.menu_notifications).icon.mutate()
        icon.setColorFilter(
            resources.getColor(R.color.appIconColor),
            PorterDuff.Mode.SRC_IN
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_notifications) {
            showNotifications()
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    private fun showNotifications() {
        val intent = Intent(context, NotificationsActivity::class.java)
        activity?.startActivity(intent)
    }



    /**
     * The dialog cannot be cancelled, so only the button dismisses it, and that button also
     * records the no-following flag in the app preferences.
     */
    private fun showNoFollowDialog(text: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(text).setTitle("Welcome to Hurdlex!")
            .setCancelable(false)
            .setPositiveButton("Let's go!"
            ) { _, _ ->
                val prefs: SharedPreferences =
                    requireContext().getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
                val edt = prefs.edit()
                edt.putBoolean(App.PREF_KEY_NO_FOLLOWING, true)
                edt.apply()
            }

        builder.create().show()
    }



    /**
     * Reads up to 10 hurdlers marked featured and collects their ids into topWaverIds, then
     * rebuilds the strip adapter and loads posts.
     */
    private fun getDefaultPosts() {
        topWaversList.clear()
        val db: FirebaseFirestore = FirebaseFirestore.getInstance()
        db.collection("hurdlers").limit(10).whereEqualTo("featured", true).get()
            .addOnSuccessListener({ documentSnapshots ->
                for (documentSnapshot in documentSnapshots) {
                    val hurdler = Waver()
                    try {

                        hurdler.imageUrl = documentSnapshot.getString("imageUrl") as String
                        hurdler.id = documentSnapshot.id
                        hurdler.lastName = documentSnapshot.get("lastName") as String
                        hurdler.firstName = documentSnapshot.get("firstName") as String
                        hurdler.username = documentSnapshot.get("userName") as String
                        // A hurdler is skipped when one of its fields throws NullPointerException;
                        // if that happens before this line, its id is not collected.
                        topWaverIds.add(hurdler.id!!)

                    } catch (e: NullPointerException) {
                    }
                }
                // Runs after the loop, so the strip adapter and the post load see every id
                // gathered from this read.
                setTopWaversAdapter()
                getAllPosts()
            })
            .addOnFailureListener {

            }
    }

    /**
     * Builds a plain list, with no top strip, from the 75 newest posts, keeping only posts by the
     * allowed profiles.
     */
    private fun getPersonalizedPosts() {
        postsList.clear()
        val toShow: ArrayList<String>
        // Signed-out users and users who follow nobody both fall back to the featured ids;
        // otherwise only followed profiles are shown.
        if (FirebaseAuth.getInstance().currentUser == null) {
            toShow = topWaverIds
        } else {
            if (following.size == 0) {
                toShow = topWaverIds
            } else {
                toShow = following
            }
        }
        val db = FirebaseFirestore.getInstance()


        db.collection("post").orderBy("postDate", Query.Direction.DESCENDING).limit(75).get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                for (snapshot in queryDocumentSnapshots) {
                    try {
                        val p = Post()
                        p.profile = snapshot.getString("profileId") as String
                        p.profileImageUrl = snapshot.getString("profileImageUrl") as String
                        p.imageUrl = snapshot.getString("imageUrl") as String
                        p.caption = snapshot.getString("caption") as String
                        p.id = snapshot.id
                        p.lastName = snapshot.get("lastName") as String
                        p.firstName = snapshot.get("firstName") as String
                        p.userName = snapshot.get("userName") as String
                        if(snapshot["receiverToken"]!=null) {
                            p.receiverToken = snapshot["receiverToken"] as String
                        }
                        if(snapshot["rates_array_integers"]!=null) {
                            p.ratings = snapshot["rates_array_integers"] as ArrayList<Number>
                        }
                        if(snapshot["type"]!=null) {
                            p.type = snapshot["type"] as String
                        }
                        if (snapshot["postDate"] is Timestamp) {
                            val d = snapshot["postDate"] as? Timestamp
                            if (d == null) {
                                p.date = ""
                            } else {
                                val date: Date
                                try {
                                    date = d.toDate()
                                    // Stores the time as whole seconds since the epoch; for
                                    // example, 1,700,000,000,500 ms becomes 1,700,000,000.
                                    p.rawDate = (date.time / 1000).toInt()
                                    val formatter = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
                                    p.date = formatter.format(date)
                                } catch (e: Exception) {
                                }
                            }
                        }
                        // Posts whose image URL contains "asset" are never listed.
                        if (!p.imageUrl!!.contains("asset")) {
                            if (toShow.contains(p.profile!!)) {
                                postsList.add(p)
                            }

                        }
                    } catch (n: NullPointerException) {
                    }
                }
                // Sorts with Post's own ordering, reverses that order, then swaps in a new adapter
                // and stops the spinner.
                parentActivity?.runOnUiThread {
                    postsList.sort()
                    postsList.reverse()
                    postsAdapter= PostsAdapter(postsList, likesList, ratingsList, parentActivity)
                    rvPosts.adapter = postsAdapter
                    layout.isRefreshing = false
                }
            }
            .addOnFailureListener {

            }
    }


    /**
     * Reads the 50 newest posts, keeps those that are not filtered out, and picks high-rated
     * photos for the top strip.
     */
    private fun getAllPosts() {
        // New lists are filled, so the adapters shown until the load ends keep their own lists.
        postsList = arrayListOf()
        topWaversList = arrayListOf()
        val db = FirebaseFirestore.getInstance()
        db.collection("post").orderBy("postDate", Query.Direction.DESCENDING).limit(50).get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                for (snapshot in queryDocumentSnapshots) {
                    val p = Post()
                    try {
                        // Appending "" turns a missing profileId or imageUrl into the text "null"
                        // instead of a null value.
                        p.profile = snapshot.getString("profileId") + ""
                        p.profileImageUrl = snapshot.getString("profileImageUrl")
                        p.imageUrl = snapshot.getString("imageUrl") + ""
                        p.caption = snapshot.getString("caption")
                        p.id = snapshot.id
                        p.lastName = snapshot["lastName"] as String?
                        p.firstName = snapshot["firstName"] as String?
                        p.userName = snapshot["userName"] as String?
                        if (snapshot["type"] != null) {
                            p.type = snapshot["type"] as String?
                        } else {
                            // A post with no type field is treated as a photo, which makes it
                            // eligible for the top strip.
                            p.type = "photo"
                        }
                        if(snapshot["receiverToken"]!=null) {
                            p.receiverToken = snapshot["receiverToken"].toString()
                        }
                        // Averages the rating values; for example, [5, 4, 3] gives a total of 12,
                        // a size of 3 and p.rating 4.0.
                        var total = 0.0
                        var size = 0
                        if(snapshot["rates_array_integers"]!=null) {
                            p.ratings = snapshot["rates_array_integers"] as ArrayList<Number>
                            for (r in p.ratings) {
                                // A null entry in the ratings array throws here, and the catch
                                // below skips the whole post.
                                total = total + r!!.toDouble()
                            }
                            val formatter: DecimalFormat = DecimalFormat("#.00")
                            formatter.setRoundingMode(RoundingMode.CEILING)

                            size = p.ratings.size
                            p.rating = total / size
                        }
                    } catch (n: NullPointerException) {
                        continue
                    }
                    try {


                        // A postDate that is not a Timestamp leaves p.date and p.rawDate unset.
                        if (snapshot["postDate"] is Timestamp) {
                            val d = snapshot["postDate"] as? Timestamp
                            if (d == null) {
                                p.date = ""
                            } else {
                                val date: Date
                                try {
                                    date = d.toDate()
                                    p.rawDate = (date.time / 1000).toInt()
                                    val formatter = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
                                    p.date = formatter.format(date)
                                } catch (e: Exception) {
                                }
                            }
                        }
                        // Keeps the post unless its image URL contains "asset" or its profile or
                        // post id is in the blocked list.
                        if (!p.imageUrl!!.contains("asset") && !blocked.contains(p.profile) && !blocked.contains(
                                p.id
                            )
                        ) {
                            postsList.add(p)

                            if (snapshot["rates_array_integers"] != null) {
                                // A post needs at least three ratings, an average of at least 4.0
                                // and the photo type to enter the strip.
                                if (p.ratings.size > 2) {
                                    p.ratings = snapshot["rates_array_integers"] as ArrayList<Number>

                                    // The size check runs before each add, so the strip can reach
                                    // 11 entries.
                                    if (p.rating >= 4.0
                                        && topWaversList.size <= 10
                                    ) {
                                        if (p.type == "photo") {
                                            topWaversList.add(p)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (n: NullPointerException) {
                    }
                }
                // The strip adapter is rebuilt first because the ConcatAdapter below wraps the
                // newly created topWaversAdapter.
                parentActivity?.runOnUiThread {
                    setTopWaversAdapter()
                    postsAdapter = PostsAdapter(postsList, likesList, ratingsList, parentActivity)
                    // Putting the strip section first is what gives every post row an adapter
                    // position one higher than its list index.
                    val topWaversSection = BaseGridConcatAdapter(requireContext(), topWaversAdapter)
                    val concatAdapter = ConcatAdapter(topWaversSection, postsAdapter )

                    rvPosts.adapter = concatAdapter
                    layout.isRefreshing = false
                }
            }
            .addOnFailureListener {
                // If the post read fails, the spinner stops and the adapter already on screen
                // stays as it is.
                layout.isRefreshing = false
            }
    }


    /**
     * The refresh spinner is turned on first and is turned off when getAllPosts ends or a read
     * fails.
     */
    private fun getLikes() {
        layout.isRefreshing = true
        if (FirebaseAuth.getInstance().currentUser != null) {
            // The lists are cleared first; if the user document lacks a field, that list stays
            // empty while blocked and following keep their earlier values.
            likesList.clear()
            ratingsList.clear()
            val db = FirebaseFirestore.getInstance()
            db.collection("hurdlers").document(FirebaseAuth.getInstance().currentUser!!.uid).get()
                .addOnSuccessListener { snapshot ->
                    if (snapshot["ratings"] != null) {
                        // Each list found is also stored in App, so other screens read the same
                        // likes, ratings and blocked values.
                        ratingsList = snapshot["ratings"] as ArrayList<String>
                        App.ratings=ratingsList
                    }
                    if (snapshot["following"] != null) {
                        following = snapshot["following"] as ArrayList<String>
                    }
                    if(snapshot["blocked"]!=null){
                        blocked = snapshot["blocked"] as ArrayList<String>
                        App.blocked =blocked
                    }
                    if (snapshot["likes"] != null) {
                        likesList = snapshot["likes"] as ArrayList<String>
                        App.likes=likesList
                    }
                    // Posts are loaded only after this read, so the blocked filter and the like
                    // and rating flags use fresh data.
                    getAllPosts()
                }
                .addOnFailureListener {
                    layout.isRefreshing = false
                }
        } else {
            // Signed-out users load posts using whatever likes, ratings and blocked lists are
            // already held.
            getAllPosts()
        }
    }

    private fun setTopWaversAdapter() {
        if (parentActivity != null) {
            // Shuffling gives the strip a different order on each load.
            Collections.shuffle(topWaversList)
            topWaversAdapter = TopWaversAdapter(parentActivity!!, topWaversList)
            topWaversAdapter.setClickListener(this)
        }
    }

    /**
     * Opens the comment screen for the tapped strip post and says whether the user has already
     * rated or liked it.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        val intent = Intent(context, AddCommentActivity::class.java)
        intent.putExtra("post", topWaversList[position])

        // Rated and liked state are found by looking up the post id in ratingsList and likesList.
        intent.putExtra("hasRatedPost", ratingsList.contains(topWaversList[position].id))
        intent.putExtra("hasLikedPost", likesList.contains(topWaversList[position].id))
        activity?.startActivity(intent)
    }

    /**
     * Videos are paused before the fragment pauses, so nothing keeps playing in the background.
     */
    override fun onPause() {
        pauseAllVideoPlayback()
        super.onPause()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Hiding the fragment's menu pauses all videos; showing it resumes the video in the first
        // fully visible row, using that row's adapter position directly.
        if (!menuVisible && postsList.size > 0) {
            pauseAllVideoPlayback()
        }else if (this::layoutManger.isInitialized) {
            try {
                val index = layoutManger.findFirstCompletelyVisibleItemPosition()
                // Index 0 is the top strip, so only post rows are considered.
                if(index > 0) {
                    val holder = rvPosts.findViewHolderForAdapterPosition(index) as PostsViewHolder?
                    if(holder!=null){
                        holder.player?.play()
                    }
                }

            } catch (e:NullPointerException){
            }
        }
    }

    /**
     * Walks every post, but only rows that are currently bound have a holder; unbound rows return
     * null and are skipped.
     */
    fun pauseAllVideoPlayback() {
        val lastIndex = postsList.size - 1
        // With an empty postsList, lastIndex is -1 and the loop does not run.
        for (i in 0..lastIndex) {
            var isPlaying = true
            if (postsList.get(i).type == "video") {
                try {
                    // The first adapter position is taken by the top wavers section
                    val holder = rvPosts.findViewHolderForAdapterPosition(i+1) as PostsViewHolder?
                    if (holder!=null){
                        if(holder.player!=null){
                            isPlaying = holder.player.isPlaying
                        }else {
                            isPlaying = false
                        }
                    } else {
                        isPlaying = false
                    }
                    if (isPlaying){
                        holder!!.player.pause()
                    }
                } catch (e:NullPointerException){
                }
            }
        }
    }

    /**
     * Called by MainActivity through HomeRefreshListener and reloads the feed the same way a pull
     * does.
     */
    override fun onReadyToRefresh() {
        refreshHome()
    }

    /**
     * Gathers every rating from the matched posts into one list; each post's total is then divided
     * by the running count of all ratings gathered so far.
     */
    fun getAllPostsForRatings(profile: String) {
        val ratings = arrayListOf<Double>()
        var avg: Double = 0.0
        val db = FirebaseFirestore.getInstance()
        db.collection("post").whereEqualTo("userName", "sample_hurdler")
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                for (snapshot in queryDocumentSnapshots) {
                    var total = 0.0
                    var size = 0
                    val p = Post()
                    try {
                        if(snapshot["rates_array_integers"]!=null) {
                            p.ratings = snapshot["rates_array_integers"] as ArrayList<Number>
                            for (r in p.ratings) {
                                total = total + r.toDouble()
                                ratings.add(r.toDouble())
                            }
                            // For example, a first post with [4, 5] gives 9 / 2 = 4.5, and a
                            // second post with [3] gives 3 / 3 = 1.0.
                            size = ratings.size
                            avg = total / size
                        }
                    } catch (n: NullPointerException) {
                        continue
                    }
                }
            }
            .addOnFailureListener {
            }
    }

    /**
     * The Report button hands the post id to blockContent; the dialog can also be dismissed
     * without reporting.
     */
    fun showReportPostDialog(postId: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(
            "Abusive, offensive, or inappropriate posts will be reviewed and reviewed by Hurdlex within" +
                    " 24 hours if we find the content to be against our community guidelines"
        )
            .setTitle("Report Post")
            .setPositiveButton("Report") { _, _ ->
                blockContent(postId)
            }

        builder.create().show()
    }

    /**
     * Adds the id to the local and App blocked lists at once, so the next refresh filters it even
     * before the server writes finish.
     */
    fun blockContent(contentId: String) {
        App.blocked.add(contentId)
        blocked.add(contentId)
        val db = FirebaseFirestore.getInstance()
        // Requires a signed-in user, because the uid is read with a non-null assertion.
        val docRef = db.collection("hurdlers").document(FirebaseAuth.getInstance().currentUser!!.uid)
        docRef.update("blocked", FieldValue.arrayUnion(contentId))
            .addOnSuccessListener {

            }
            .addOnFailureListener {

            }

        val docRef2 = db.collection("blockedContent").document(FirebaseAuth.getInstance().currentUser!!.uid)
        // arrayUnion adds the id only if it is not already in the array, so blocking the same
        // content twice leaves a single entry.
        docRef2.update("blockedContent", FieldValue.arrayUnion(contentId))
            .addOnSuccessListener {

            }
            .addOnFailureListener {

            }

        // Pressing OK reloads the feed, and the new blocked entry then removes the content from
        // it.
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(
            "If this was a post, it will be reviewed. If this was a user, you will no see their " +
                    "posts in the future. You can unblock them later by viewing their profile."
        )
            .setTitle("Content Blocked")
            .setPositiveButton("OK") { _, _ ->
                refreshHome()
            }

        builder.create().show()
    }
}
