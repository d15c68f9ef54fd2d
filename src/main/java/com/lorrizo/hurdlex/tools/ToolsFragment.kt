/*
 * Shows a list of in-app tools and external links, built by loadTools and drawn through
 * ToolsAdapter. A tap is routed by row position: indices 0 to 6 open app activities, and 7 to 10
 * open the website, a share chooser, Instagram and Twitter. The position mapping in the click
 * listener depends on the order in which loadTools adds items, so the two must change together.
 * The external-link helpers prefer the native app and fall back to a web address when it cannot be
 * reached.
 */
package com.lorrizo.hurdlex.tools

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.log.ProgressLogActivity
import com.lorrizo.hurdlex.providers.fav.ui.SavedActivity
import com.lorrizo.hurdlex.providers.woocommerce.ui.ShopActivity
import com.lorrizo.hurdlex.tools.coach.CoachActivity
import com.lorrizo.hurdlex.tools.coach.DrillsActivity
import com.lorrizo.hurdlex.tools.magazine.MagazineActivity
import com.lorrizo.hurdlex.tools.touchdown.TouchdownActivity

class ToolsFragment : Fragment() {
    private var listView: ListView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tools, container, false)
        val toolsList = view.findViewById<ListView>(R.id.toolsListView)
        // context is non-null here because onCreateView runs only while the fragment is attached;
        // the assertion would throw otherwise.
        toolsList.adapter = ToolsAdapter(loadTools(), context!!)
        // Removing the divider leaves no separator lines between rows.
        toolsList.divider = null
        // Each position must match the index of the same item in loadTools, since only the index,
        // not the Tool, reaches this listener.
        toolsList.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> startActivity(Intent(activity, ProgressLogActivity::class.java))
                    1 -> startActivity(Intent(activity, DrillsActivity::class.java))
                    2 -> startActivity(Intent(activity, TouchdownActivity::class.java))
                    3 -> startActivity(Intent(activity, MagazineActivity::class.java))
                    4 -> startActivity(Intent(activity, CoachActivity::class.java))
                    5 -> startActivity(Intent(activity, ShopActivity::class.java))
                    6 -> startActivity(Intent(activity, SavedActivity::class.java))
                    7 -> goBrowse()
                    8 -> shareApp()
                    9 -> goIG()
                    10 -> goTwitter()
                }
            }
        return view
    }

    /**
     * Builds a fresh list on every call, and the order of the add calls below fixes each row's
     * position. Reordering the adds without reordering the when branches in onCreateView would
     * open the wrong screen for a row.
     */
    fun loadTools():ArrayList<Tool>{
        val list = arrayListOf<Tool>()

        val log = Tool()
        log.title ="Training Log"
        log.image = R.drawable.ic_progress_log_modern

        val drills = Tool()
        drills.title ="Hurdle Drills"
        drills.image = R.drawable.ic_drills_modern

        val touchdown = Tool()
        touchdown.title = "Touchdown Table"
        touchdown.image = R.drawable.ic_touchdown_modern

        val coach = Tool()
        coach.title = "Hurdles Coach"
        coach.image = R.drawable.ic_coach_modern

        val saved = Tool()
        saved.title = "Saved"
        saved.image = R.drawable.ic_saved_modern

        val article = Tool()
        article.title = "Library"
        article.image = R.drawable.ic_magazine_modern

        val stories = Tool()
        stories.title = "Stories"
        stories.image = R.drawable.ic_stories_modern

        val shop = Tool()
        shop.title = "Shop"
        shop.image = R.drawable.ic_shop_modern

        val terms = Tool()
        terms.title = "Terms and Privacy"
        terms.image = R.drawable.ic_privacy_modern

        val ig = Tool()
        ig.title ="Instagram"
        ig.image = R.drawable.ic_instagram_modern

        val twitter = Tool()
        twitter.title = "Twitter"
        twitter.image = R.drawable.ic_twitter_modern

        val browse = Tool()
        browse.title ="Browse"
        browse.image = R.drawable.ic_browse_modern

        val share = Tool()
        share.title = "Share Hurdlex!"
        share.image = R.drawable.ic_share_app_rounded

        // For example, Library is added fourth, so it sits at position 3, and tapping it opens
        // MagazineActivity.
        list.add(log)
        list.add(drills)
        list.add(touchdown)
        list.add(article)
        list.add(coach)
        list.add(shop)
        list.add(saved)
        list.add(browse)
        list.add(share)
        list.add(ig)
        list.add(twitter)

        return list

    }

    /**
     * Pins the intent to the Instagram package so the app opens if it is installed. If starting it
     * throws, for example ActivityNotFoundException when the app is absent, the catch retries the
     * same URL with no package so any handler can open it.
     */
    fun goIG() {
        val uri = Uri.parse("http://instagram.com/example_user")
        val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
        instagramIntent.setPackage("com.instagram.android")
        try {
            startActivity(instagramIntent)
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_user")))
        }
    }

    fun goTwitter() {
        var intent: Intent
        try {
            activity!!.packageManager
                .getPackageInfo("com.twitter.android", 0)
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_user"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } catch (e: Exception) {
            intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/example_user")
            )
        }
        // Started through the host activity, so the assertion throws if the fragment has been
        // detached by the time this runs.
        activity!!.startActivity(intent)
    }


    private fun goBrowse() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.track.example")))
    }

    /**
     * Sends plain text through ACTION_SEND wrapped in a chooser, so the user picks the target app
     * on every share instead of a saved default.
     */
    private fun shareApp() {
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(Intent.EXTRA_TEXT, "www.sample.example/download")
        i.type = "text/plain"
        startActivity(Intent.createChooser(i, "Share Sample To:"))
    }

    var tools =
        arrayOf(
            "Training Log",
            "Hurdle Drills",
            "Touchdown Table",
            "Hurdles Coach",
            "Saved",
            "Library",
            "Articles",
            "Shop"
        )

}
