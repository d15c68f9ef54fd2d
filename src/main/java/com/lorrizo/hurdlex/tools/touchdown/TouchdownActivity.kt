/*
 * Shows a TouchdownFragment and closes the screen through an interstitial ad. onCreate sets the
 * layout, starts the asynchronous ad load and commits the fragment onto the back stack. The load
 * callback stores the ad and makes its dismissal finish the activity. Back presses, the home
 * options item and a context item with the home id all call showInterstitial. It shows the ad only
 * for account type 0 with an ad loaded, and otherwise finishes directly.
 */
package com.lorrizo.hurdlex.tools.touchdown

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

class TouchdownActivity : AppCompatActivity() {

    private lateinit var contentContainer: FrameLayout
    /**
     * Set from the load callback; stays null if the ad has not arrived yet or failed, in which
     * case leaving finishes without an ad.
     */
    private var interstitial: InterstitialAd? = null

    private val touchdownFragment by lazy {
        TouchdownFragment ()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_touchdown)

        loadAd()

        contentContainer = findViewById(R.id.contentContainer)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.contentContainer, touchdownFragment)
        // Adding to the back stack means super.onBackPressed first pops this fragment, and
        // showInterstitial then decides how the activity ends.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        showInterstitial()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            showInterstitial()
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.touchdown_interstitial_id), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                this@TouchdownActivity.interstitial = interstitialAd
                interstitial?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        finish()
                    }

                    override fun onAdShowedFullScreenContent() {
                    }
                }        }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                interstitial = null
            }
        })
    }

    private fun showInterstitial() {
        val sharedPreferences = getSharedPreferences(App.PREF_LOCATION, MODE_PRIVATE)
        // Defaults to 0 when the key is absent, so no stored account value leads to the ad path,
        // while 1 or any other nonzero value finishes at once.
        val accountType = sharedPreferences.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)
        when (accountType) {
            0 -> { // show the ad if loaded; dismissing it finishes the activity
                if (interstitial != null) {
                    interstitial?.show(this)
                } else {
                    finish()
                }
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Same home-id check as onOptionsItemSelected, applied to context menu selections.
     */
    override fun onContextItemSelected(item: MenuItem):Boolean {
        if (item.itemId == android.R.id.home) {
            showInterstitial()
        }
        return super.onContextItemSelected(item)
    }
}
