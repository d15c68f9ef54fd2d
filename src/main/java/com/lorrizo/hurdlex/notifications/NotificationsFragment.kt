/*
 * Shows the signed-in user's notifications in a pull-to-refresh list, read from the Firestore
 * "notifications" collection where receiverId equals the current uid, newest first. onCreate
 * creates the backing list and onCreateView finds the views and wires the swipe gesture. onResume
 * and each swipe call getNotifications, which refills that same list from the query result and
 * attaches a new NotificationsAdapter over it. Tapping a row opens ProfileActivity for a follow
 * and AddCommentActivity for any other type, using data from the same list the adapter displays.
 */
package com.lorrizo.hurdlex.notifications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.BaseFragment
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.comments.AddCommentActivity
import com.lorrizo.hurdlex.model.Notification
import com.lorrizo.hurdlex.profile.ProfileActivity

import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class NotificationsFragment : BaseFragment(), NotificationsAdapter.ItemClickListener {
    lateinit var notificationsAdapter: NotificationsAdapter
    lateinit var notificationsList: MutableList<Notification>
    lateinit var tvNotificationsEmpty: TextView
    /**
     * These view references are assigned in onCreateView. getNotifications first runs from
     * onResume, which comes later, so they are set by then.
     */
    lateinit var rvNotifications: RecyclerView
    lateinit var notificationsLayout: SwipeRefreshLayout
    private var mInterstitialAd: InterstitialAd? = null
    class Item(val text: String) {
        override fun toString(): String {
            return text
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.itemId
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_notifications, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag, onCreateOptionsMenu is never called and menu_notifications is not
        // added to the menu.
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is created once for each fragment instance and then reused: every load clears
        // and refills it instead of replacing it, so the adapter and onItemClick both read the
        // same object.
        notificationsList = ArrayList()

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_notifications, container, false)
        // The root of fragment_notifications must be a RelativeLayout, otherwise this cast throws
        // a ClassCastException.
        val relativeLayout: RelativeLayout = view as RelativeLayout
        notificationsLayout = relativeLayout.findViewById(R.id.notificationsLayout)
        // A swipe runs the query again, and the spinner it starts is turned off at the end of the
        // completion callback.
        notificationsLayout.setOnRefreshListener {
            getNotifications()
        }

        rvNotifications = relativeLayout.findViewById(R.id.rvNotifications)
        // context!! throws if the fragment is detached, but onCreateView runs only while it is
        // attached.
        rvNotifications.addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))
        rvNotifications.setLayoutManager(LinearLayoutManager(context))

        tvNotificationsEmpty = relativeLayout.findViewById(R.id.tvNotificationsEmpty)

        activity?.title = "Notifications"

        return view
    }

    override fun onResume() {
        super.onResume()
        getNotifications()
    }

    private fun getNotifications() {
        // The list stays hidden until a load returns at least one notification.
        rvNotifications.visibility = View.GONE
        if (FirebaseAuth.getInstance().currentUser != null) {
            notificationsList.clear()

            // The callback clears the list again, so when two loads overlap, such as onResume and
            // a swipe, each result replaces the list instead of adding to it.
            FirebaseFirestore.getInstance().collection("notifications")
                    .whereEqualTo("receiverId", FirebaseAuth.getInstance().currentUser!!.uid)
                    .orderBy("notificationDate", Query.Direction.DESCENDING)
                    .get()
                    .addOnCompleteListener { task ->
                        notificationsList.clear()
                        // A failed query lists nothing, so the empty text shows and the spinner
                        // stops below.
                        if (task.isSuccessful) for (document in task.result!!) {
                            // Each document gets its own try, so a NullPointerException while
                            // reading one document drops only that notification and the loop goes
                            // on.
                            try {
                                val notification = Notification()
                                notification.postId = document["postId"] as String
                                // profileImageUrl is optional. When it is absent, senderPhotoUrl
                                // keeps the Notification default.
                                if (document["profileImageUrl"] != null) {
                                    notification.senderPhotoUrl = document["profileImageUrl"] as String
                                }
                                // These fields are cast straight to String and are expected in
                                // every document.
                                notification.message = document["message"] as String
                                notification.type = document["type"] as String
                                notification.senderName = document["senderName"] as String
                                notification.receiverToken = document["receiverToken"] as String
                                notification.mediaUrl = document["postMediaUrl"] as String
                                notification.senderId = document["senderId"] as String
                                // Only notifications with a valid timestamp are listed
                                if (document["notificationDate"] is Timestamp) {
                                    val timestamp: Timestamp? = document["notificationDate"] as? Timestamp
                                    if (timestamp == null) notification.date = "" else {
                                        try {
                                            val date = timestamp.toDate()
                                            // The pattern gives the full month name, a two-digit
                                            // day and a four-digit year in the device locale.
                                            val dateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
                                            // If formatting throws, date keeps its earlier value
                                            // and the notification is still added below.
                                            notification.date = dateFormat.format(date)
                                        } catch (e: Exception) {
                                        }
                                    }

                                    notificationsList.add(notification)
                                }
                            } catch (e: NullPointerException) {
                            }
                        }
                        // With no rows, the RecyclerView stays GONE from the start of the load and
                        // only the empty message shows.
                        if (notificationsList.size == 0) {
                            tvNotificationsEmpty.visibility = View.VISIBLE
                        } else if (parentActivity != null) {
                            // A new adapter is built on each load, over the same list object.
                            notificationsAdapter = NotificationsAdapter(parentActivity, notificationsList)
                            notificationsAdapter.setClickListener(this)
                            rvNotifications.adapter = notificationsAdapter
                            rvNotifications.visibility = View.VISIBLE
                            tvNotificationsEmpty.visibility = View.GONE
                        }
                        // This line runs after any completed query, whether it succeeded, failed
                        // or returned nothing.
                        notificationsLayout.isRefreshing = false
                    }
        } else {
            // Signed out: no query is made, the list stays hidden and only the empty message is
            // shown.
            tvNotificationsEmpty.visibility = View.VISIBLE
        }
    }

    private fun setNotificationsRead() {
        val updates = HashMap<String, Any>()
        updates["hasNotifications"] = false
        // Sets hasNotifications to false on the current user's "hurdlers" document. The toast
        // appears only if the update succeeds, and currentUser!! requires a signed-in user.
        FirebaseFirestore.getInstance().collection("hurdlers")
                .document(FirebaseAuth.getInstance().currentUser!!.uid)
                .update(updates)
                .addOnSuccessListener {
                    Toast.makeText(context, "All notifications marked as read", Toast.LENGTH_LONG)
                            .show()
                }
    }

    override fun onItemClick(view: View, position: Int) {
        // This check ignores taps on rows that are being removed, whose position the adapter
        // reports as NO_POSITION.
        if (position == RecyclerView.NO_POSITION) return
        // Follow notifications open the sender's profile, and every other type opens the post's
        // comment screen.
        if (notificationsList[position].type == "follow") {
            val intent = Intent(activity, ProfileActivity::class.java)
            intent.putExtra("profile_id", notificationsList[position].senderId)
            startActivity(intent)
        } else {
            val intent = Intent(activity, AddCommentActivity::class.java)

            intent.putExtra("post_id", notificationsList[position].postId)
            // receiver_id is the current uid, which is null when no user is signed in.
            intent.putExtra("receiver_id", FirebaseAuth.getInstance().currentUser?.uid)
            intent.putExtra("receiver_token", notificationsList[position].receiverToken)
            intent.putExtra("post_media_url", notificationsList[position].mediaUrl)
            // Liked and rated posts are looked up by the notification's postId.
            intent.putExtra("hasRatedPost", App.ratings.contains(notificationsList[position].postId))
            intent.putExtra("hasLikedPost", App.likes.contains(notificationsList[position].postId))

            startActivity(intent)
        }
    }
}
