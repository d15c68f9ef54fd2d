/*
 * Hosts DrillsFragment under a toolbar with an Up button and starts loading an interstitial ad as
 * soon as it is created. Leaving by Back or Up goes through showInterstitial. A non-premium user
 * with a loaded ad sees the ad, and the activity finishes when it is dismissed; otherwise the
 * activity finishes at once. The interstitial field is set only by the load callbacks, so it stays
 * null until loading succeeds.
 */
package com.lorrizo.hurdlex.tools.coach

import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R

class DrillsActivity : AppCompatActivity() {

    private var contentContainer: FrameLayout? = null
    private var drillsFragment: DrillsFragment? = null
    private var interstitial: InterstitialAd ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading is asynchronous and starts before the layout is set, giving the ad the whole
        // visit to become ready before the user leaves.
        loadAd()
        setContentView(R.layout.activity_drills)
        setSupportActionBar(findViewById(R.id.toolbar))
        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        contentContainer = findViewById<FrameLayout>(R.id.contentContainer)

        val transaction = supportFragmentManager.beginTransaction()
        drillsFragment = DrillsFragment()
        transaction.replace(R.id.contentContainer,drillsFragment!!)
        transaction.addToBackStack(null)
        transaction.commit()

    }

    /**
     * super pops the back-stack entry added in onCreate, and showInterstitial then ends the
     * activity, either directly or once the ad is closed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        showInterstitial()
    }

    /**
     * Up arrives as android.R.id.home; the super call still runs, and its result is returned
     * unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            showInterstitial()
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadAd(){
        // Create the InterstitialAd and set it up.
        val request = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.drills_interstitial_id),request, object : InterstitialAdLoadCallback(){
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                interstitial = interstitialAd
                interstitial?.setFullScreenContentCallback(object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Finishing on dismissal ends the screen the same way as the path with no
                        // ad.
                        finish()
                    }

                    override fun onAdShowedFullScreenContent() {

                    }
                });
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A null field makes showInterstitial take the finish branch, so a failed load
                // never blocks leaving.
                interstitial = null
            }

        })


    }

    private fun showInterstitial() {
        val sharedPreferences = getSharedPreferences(
            App.PREF_LOCATION,
            MODE_PRIVATE
        )
        // Any stored value other than 0 counts as premium. A missing key reads as 0, so a user
        // without the preference is treated as non-premium and may see the ad.
        val isPremium: Int = sharedPreferences.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)
        if (isPremium == 0 && interstitial != null) {
            interstitial?.show(this)
        }else finish()
    }

    /**
     * Applies the same home-id check as onOptionsItemSelected for items that reach the
     * context-menu handler.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            showInterstitial()
        }
        return super.onContextItemSelected(item)
    }
}
