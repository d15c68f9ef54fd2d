/*
 * Runs the training log screen. On a fresh start it puts a LogFragment in the content container
 * and starts loading an interstitial ad. Leaving by Back or Up goes through showInterstitial,
 * which reads the account value from shared preferences. It then either shows the loaded ad, whose
 * dismissal callback calls finish, or finishes at once. The interstitial field is written by the
 * asynchronous load callback and read on exit, so leaving before an ad arrives simply finishes.
 */
package com.lorrizo.hurdlex.log

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.subscriptions.UpgradeActivity

class ProgressLogActivity : AppCompatActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var contentContainer: FrameLayout
    /**
     * Set only on a fresh start; after recreation it stays null because the restored fragment is
     * reused.
     */
    private var logFragment: LogFragment? = null
    /**
     * Null until the load callback delivers an ad, and reset to null if loading fails;
     * showInterstitial treats null as no ad and finishes.
     */
    private var interstitial: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loading is asynchronous, so interstitial stays null until the callback fires.
        loadAd()
        setContentView(R.layout.activity_progress_log)

        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar) // Set the Toolbar as the Activity's ActionBar

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        contentContainer = findViewById(R.id.contentContainer)

        // After recreation the restored fragment is kept.
        if (savedInstanceState != null) return
        // Load the fragment
        val transaction = supportFragmentManager.beginTransaction()
        logFragment = LogFragment()
        transaction.replace(R.id.contentContainer, logFragment!!)
        // Because of the back stack entry, the first Back press pops this fragment inside
        // super.onBackPressed before showInterstitial runs.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onBackPressed() {
        // super runs first and pops any back stack entry; showInterstitial then ends the screen,
        // either directly or after the ad is dismissed.
        super.onBackPressed()
        showInterstitial()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the Up arrow enabled in onCreate; the item still goes on to super,
        // and super's result is returned.
        if (item.itemId == android.R.id.home) {
            // Handle the Up button press
            showInterstitial()
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.training_log_interstitial_id), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The interstitialAd reference will be null until
                    // an ad is loaded.
                    interstitial = interstitialAd

                    // On the ad path, dismissing the ad is what ends the screen, since
                    // showInterstitial does not call finish after show.
                    interstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // leave the screen once the ad is closed
                            finish()
                        }

                        override fun onAdShowedFullScreenContent() {
                        }
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // The interstitialAd reference will be null until
                    // an ad is loaded.
                    interstitial = null
                }
            }
        )
    }

    private fun showInterstitial() {
        // determine if we should show ads or not, based on paid account subscription or not
        val prefs = getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        // A missing key reads as 0, so such users count as free: 0 shows a loaded ad, while 1 or
        // any other nonzero value finishes at once.
        val accountValue =prefs.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)

        // show incomplete or free users interstitial
        if (accountValue == 0) {
            // show an interstitial ad
            if (interstitial != null) {
                // finish is left to the dismissal callback set in loadAd.
                interstitial?.show(this)
            } else {
                finish()
            }
        } else {
            finish()
        }
    }


    /**
     * Handles a home item chosen from a context menu the same way as onOptionsItemSelected.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Handle the Up button press
            showInterstitial()
        }
        return super.onContextItemSelected(item)
    }

    fun showUpsellDiallg() {
        // Create an AlertDialog
        val rootView = findViewById<ViewGroup>(android.R.id.content) // This gets the root view of your activity
        val context = this
        // rootView only supplies layout parameters; attachToRoot is false, so the dialog attaches
        // the view itself.
        val alertDialogView = LayoutInflater.from(context).inflate(R.layout.upsell_dialog, rootView, false)
        val title = alertDialogView.findViewById<TextView>(R.id.tvUpsellDialogTitle)
        val message = alertDialogView.findViewById<TextView>(R.id.tvUpsellDialogMessage)
        val btnUpgrade = alertDialogView.findViewById<Button>(R.id.btnUpgrade)

        btnUpgrade.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@ProgressLogActivity, UpgradeActivity::class.java)
            startActivity(intent)
        })
        title.text = "Free Log Limit Reached"
        message.text = "Please upgrade to Hurdlex Pro to enjoy unlimited training logging! "

        AlertDialog.Builder(context)
            .setView(alertDialogView)
            .show()

    }
}
