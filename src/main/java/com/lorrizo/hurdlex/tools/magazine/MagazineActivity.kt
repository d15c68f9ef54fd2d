/*
 * Hosts a single MagazineFragment under a toolbar with an up button, and ties leaving the screen
 * to an interstitial ad. onCreate starts loading the ad, then inflates the layout and commits the
 * fragment. When the ad loads, the callback keeps it in interstitial. Both back and up go through
 * showInterstitial. It reads the stored account type and either shows the ad, whose dismissal
 * finishes the activity, or finishes at once.
 */
package com.lorrizo.hurdlex.tools.magazine

import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R

class MagazineActivity : AppCompatActivity() {
    private lateinit var contentContainer: FrameLayout
    /**
     * Stays null until the load callback delivers an ad, and is reset to null when loading fails,
     * so showInterstitial falls back to finishing.
     */
    private var interstitial: InterstitialAd? = null

    private val magazineFragment by lazy {
        MagazineFragment ()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading only needs the context and a string resource, so it can start before the layout
        // exists; the result arrives later through the callback.
        loadAd()
        setContentView(R.layout.activity_magazine)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        contentContainer = findViewById(R.id.contentContainer)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.contentContainer, magazineFragment)
        // Because the transaction is on the back stack, the first back press pops it in
        // super.onBackPressed instead of finishing the activity.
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
        InterstitialAd.load(this, getString(R.string.library_interstitial_id), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                this@MagazineActivity.interstitial = interstitialAd
                // Dismissing the shown ad is what closes the screen on the account type 0 path.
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
        // A missing preference reads as 0, so users without a stored account type get the ad path;
        // any other value skips the ad.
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

}
