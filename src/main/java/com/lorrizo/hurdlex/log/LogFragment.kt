/*
 * Shows the signed-in user's training events from the Firestore "events" collection in a
 * pull-to-refresh list, and launches event creation or an upgrade prompt from an add button.
 * onResume and the swipe gesture both call getLog, which queries by user id, rebuilds eventsList
 * and attaches a new LogAdapter each time. eventsList is shared by the query callback and the
 * add-button handler, which reads its size to decide between the add menu and the upsell dialog. A
 * missing Firebase user at either entry point sends the user to OnboardingActivity and finishes
 * the host activity. The account tier stored in SharedPreferences is compared with AccountType.PRO
 * to cap how many events are shown and added.
 */
package com.lorrizo.hurdlex.log

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrizo.hurdlex.AccountType
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.BaseFragment
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.model.Event
import com.lorrizo.hurdlex.onboarding.OnboardingActivity
import com.lorrizo.hurdlex.subscriptions.UpgradeActivity
import com.priteza.unlimited.tools.Log.LogAdapter
import java.util.Collections

class LogFragment : BaseFragment(), LogAdapter.ItemClickListener {

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var rvEvents: RecyclerView
    lateinit var btnAddEvent: Button
    /**
     * Created once in onCreate and only cleared and refilled afterwards, so the same list instance
     * is passed to every adapter built in getLog.
     */
    lateinit var eventsList: MutableList<Event>
    lateinit var logAdapter: LogAdapter
    lateinit var ivLogEmpty: ImageView
    lateinit var tvLogEmpty: TextView
    private var mInterstitialAd: InterstitialAd? = null
    private var interstitialCount = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.title = "Training Log"
        eventsList = ArrayList()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_log, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // A pull re-runs the full query; getLog turns the spinner on itself, so the listener needs
        // no other state.
        swipeRefreshLayout.setOnRefreshListener {
            getLog()
        }
        val primaryColor = ContextCompat.getColor(requireContext(), R.color.myAccentColor)
        swipeRefreshLayout.setColorSchemeColors(primaryColor, primaryColor, primaryColor)

        rvEvents = view.findViewById(R.id.rvNotifications)
        rvEvents.addItemDecoration(
            DividerItemDecoration(
                context!!,
                DividerItemDecoration.VERTICAL
            )
        )
        rvEvents.layoutManager = LinearLayoutManager(context)

        btnAddEvent = view.findViewById(R.id.btnAddToLog)
        btnAddEvent.setOnClickListener {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                val pref: SharedPreferences = activity?.getSharedPreferences(
                    App.PREF_LOCATION,
                    Context.MODE_PRIVATE
                )!!
                val accountValue = pref.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)

                // With 49 events a free account still gets the add menu; at 50 it gets the upsell
                // dialog unless the stored account value is PRO or higher. A missing preference
                // reads as 0.
                if (eventsList.size < 50 || accountValue >= AccountType.PRO.value) {
                    showAddEventOptions()

                } else {
                    showUpsellDiallg()
                }
            } else {
                // No signed-in user: onboarding replaces this screen, and finish removes the host
                // activity so back does not return to it.
                val intent = Intent(context, OnboardingActivity::class.java)
                activity!!.startActivity(intent)
                activity!!.finish()
            }
        }

        tvLogEmpty = view.findViewById(R.id.tvNotificationsEmpty)
        ivLogEmpty = view.findViewById(R.id.ivLogEmpty)
        return view
    }


    /**
     * Reloads on every return to the screen, so events added in AddEventActivity appear without a
     * manual refresh.
     */
    override fun onResume() {
        super.onResume()
        getLog()
    }


    /**
     * Hides the list and starts the spinner, then fills eventsList asynchronously; the list is
     * shown again only in the success callback.
     */
    private fun getLog() {

        val pref: SharedPreferences = activity?.getSharedPreferences(
            App.PREF_LOCATION,
            Context.MODE_PRIVATE
        )!!
        val accountValue = pref.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)

        swipeRefreshLayout.isRefreshing = true
        rvEvents.visibility = View.GONE

        // Both checks read the current user again rather than returning early, so only one branch
        // runs for a given sign-in state.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            val intent = Intent(context, OnboardingActivity::class.java)
            activity!!.startActivity(intent)
            activity!!.finish()
        }
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            val db = FirebaseFirestore.getInstance()
            // A "userid" extra on the host activity's intent takes priority, letting the host show
            // another user's log; otherwise the signed-in user's uid is used.
            db.collection("events").whereEqualTo("userid", activity?.intent?.getStringExtra("userid") ?: FirebaseAuth.getInstance().currentUser!!.uid)
                .get()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // An empty result leaves the list hidden and shows the empty text and
                        // image instead, without clearing eventsList.
                        if (!task.result!!.isEmpty) {
                            if (tvLogEmpty.visibility == View.VISIBLE && ivLogEmpty.visibility == View.VISIBLE) {
                                tvLogEmpty.visibility = View.GONE
                            }
                            ivLogEmpty.visibility = View.GONE
                            // Cleared before refilling so repeated refreshes do not duplicate
                            // events.
                            eventsList.clear()
                            for (document in task.result!!) {

                                // Documents with missing fields are skipped
                                try {
                                    // Each !! throws NullPointerException when a field is absent,
                                    // which the catch below swallows so that one document is
                                    // skipped. The date is read without !!, so a missing date is
                                    // passed on as null.
                                    val userId = document.getString("userid")!!
                                    val type = document.getString("type")!!
                                    val description = document.getString("description")!!
                                    val date = document.getLong("date")
                                    val timeOfDay = document.getString("timeofday")!!
                                    val extendedData = document.getString("extendedData")!!

                                    val event = Event(
                                        userId,
                                        type,
                                        description,
                                        date,
                                        timeOfDay,
                                        extendedData
                                    )

                                    if (accountValue < AccountType.PRO.value) {
                                        // For below-PRO accounts this check lets the list grow
                                        // until it holds 11 events (sizes 0 through 10 pass);
                                        // later documents are dropped.
                                        if (eventsList.size <= 10) {
                                            eventsList.add(event)
                                        }
                                    } else {
                                        eventsList.add(event)

                                    }

                                } catch (e: NullPointerException) {
                                }
                                // Sorts by Event's natural ordering and then reverses it, so the
                                // list ends up in descending order. This runs inside the loop,
                                // once per document.
                                Collections.sort(eventsList)
                                Collections.reverse(eventsList)
                            }

                            // Passed to LogAdapter so the rows can depend on the account tier.
                            val isFreeAccount: Boolean = accountValue < AccountType.PRO.value
                            // The adapter is built and the spinner stopped only when
                            // parentActivity is non-null.
                            parentActivity?.let {
                                logAdapter = LogAdapter(it, eventsList, isFreeAccount)
                                logAdapter.setClickListener(this)
                                rvEvents.adapter = logAdapter
                                rvEvents.visibility = View.VISIBLE
                                swipeRefreshLayout.isRefreshing = false
                            }
                        } else {
                            tvLogEmpty.visibility = View.VISIBLE
                            ivLogEmpty.visibility = View.VISIBLE
                            swipeRefreshLayout.isRefreshing = false
                        }
                    }
                }
        }
    }

    /**
     * Inflates a custom layout against the activity's content view so layout parameters resolve,
     * then shows it with fixed upgrade text.
     */
    fun showUpsellDiallg() {

        val viewGroup = activity!!.findViewById<ViewGroup>(android.R.id.content)
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.upsell_dialog, viewGroup, false)
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        val dialogTitle: TextView = dialogView.findViewById(R.id.tvUpsellDialogTitle)
        val dialogMessage: TextView = dialogView.findViewById(R.id.tvUpsellDialogMessage)
        val upgradeButton: Button = dialogView.findViewById(R.id.btnUpgrade)

        // Starts UpgradeActivity; the dialog itself is not dismissed here.
        upgradeButton.setOnClickListener {
            startActivity(Intent(activity, UpgradeActivity::class.java))
        }
        dialogTitle.text = "Free Log Limit Reached"
        dialogMessage.text = "Please upgrade to Hurdlex Pro to enjoy unlimited training logging! "
        builder.setView(dialogView).show()

    }

    /**
     * Shows a four-item chooser; the selected index picks the type string sent to AddEventActivity
     * as the "EVENT_TYPE" extra.
     */
    private fun showAddEventOptions() {
        var eventType = ""

        val items = arrayOf(
            Item("Hurdle Drills"),
            Item("Running"),
            Item("Weight Training"),
            Item("Note")
        )

        // ArrayAdapter calls toString on each Item to fill android.R.id.text1, which is why Item
        // overrides it.
        val adapter = object : ArrayAdapter<Item>(
            context!!,
            android.R.layout.select_dialog_item,
            android.R.id.text1,
            items
        ) {}
        AlertDialog.Builder(context)
            .setTitle("Add a new event")
            .setAdapter(
                adapter
            ) { _, which ->
                when (which) {
                    // Index order matches the items array: 0 drill, 1 run, 2 training, 3 note.
                    0 -> {
                        eventType = "drill"
                        val intent = Intent(activity, AddEventActivity::class.java)
                        intent.putExtra("EVENT_TYPE", eventType)
                        startActivity(intent)
                    }
                    1 -> {
                        eventType = "run"
                        val intent = Intent(activity, AddEventActivity::class.java)
                        intent.putExtra("EVENT_TYPE", eventType)
                        startActivity(intent)
                    }
                    2 -> {
                        eventType = "training"
                        val intent = Intent(activity, AddEventActivity::class.java)
                        intent.putExtra("EVENT_TYPE", eventType)
                        startActivity(intent)
                    }
                    3 -> {
                        eventType = "note"
                        val intent = Intent(activity, AddEventActivity::class.java)
                        intent.putExtra("EVENT_TYPE", eventType)
                        startActivity(intent)
                    }
                }
            }.show()

    }

    override fun onItemClick(view: View, position: Int) {
    }

    /**
     * Wraps a label for the add-event chooser; toString returns the text so the adapter displays
     * it.
     */
    class Item(val text: String) {
        override fun toString(): String {
            return text
        }
    }
}
