/*
 * Hosts the saved-items screen behind an account-tier check. onCreate reads the account level
 * stored in shared preferences. Below the PRO value it shows an upsell dialog whose button opens
 * the upgrade screen; otherwise it places a FavFragment in the content container. Back and the
 * toolbar Up button both close the activity.
 */
package com.lorrizo.hurdlex.providers.fav.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.lorrizo.hurdlex.AccountType
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.subscriptions.UpgradeActivity

class SavedActivity : AppCompatActivity() {

    private lateinit var contentContainer: FrameLayout
    private lateinit var savedFragment: FavFragment
    private lateinit var toolbar : Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val accountTypePref = this.getSharedPreferences(App.PREF_LOCATION, Context.MODE_PRIVATE)
        // A missing key reads as 0, so with no stored value the check below compares 0 with
        // AccountType.PRO.value.
        val accountType = accountTypePref.getInt(App.PREF_KEY_ACCOUNT_VALUE, 0)

        // Any level numerically below PRO takes the dialog path. On that path contentContainer and
        // savedFragment stay uninitialized, so no other code may read them then.
        if(accountType < AccountType.PRO.value){
            showUpsellDiallg()
        } else {
            contentContainer = findViewById(R.id.contentContainer)
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            savedFragment = FavFragment()
            fragmentTransaction.replace(R.id.contentContainer, savedFragment)
            // Because the transaction is on the back stack, the first Back press pops the
            // fragment, and onBackPressed then calls finish, so one press does both.
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    fun showUpsellDiallg(){
        val root = findViewById<ViewGroup>(android.R.id.content)
        // Inflated against the content root with attachToRoot false, so layout params resolve
        // while the dialog becomes the view's parent.
        val view = LayoutInflater.from(this).inflate(R.layout.upsell_dialog, root, false)
        val tvUpsellDialogTitle = view.findViewById<TextView>(R.id.tvUpsellDialogTitle)
        val tvUpsellDialogMessage = view.findViewById<TextView>(R.id.tvUpsellDialogMessage)
        val btnUpgrade = view.findViewById<Button>(R.id.btnUpgrade)

        btnUpgrade.setOnClickListener {
            startActivity(Intent(this, UpgradeActivity::class.java))
        }

        tvUpsellDialogTitle.setText("Feature Locked")
        tvUpsellDialogMessage.setText("Please upgrade to at least Hurdlex Light to view your saved items! ")
        // Dismissing the dialog leaves the activity open with no fragment in it.
        AlertDialog.Builder(this).setView(view).show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        // The superclass result is returned for every item, including after finish() for Home.
        return super.onOptionsItemSelected(item)
    }
}
