/*
 * Hosts one of four add-event fragments, chosen by the EVENT_TYPE string extra, inside
 * contentContainer and gives the toolbar a matching title. The fragment goes on the back stack.
 * Both the back press and the toolbar's up button finish the activity instead of leaving an empty
 * screen.
 */
package com.lorrizo.hurdlex.log

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.lorrizo.hurdlex.R

class AddEventActivity : AppCompatActivity() {

    private lateinit var contentContainer: FrameLayout
    private lateinit var addEventFragment: Fragment
    private lateinit var toolbar: Toolbar
    /**
     * Lint flags a transaction that is begun but not committed. Here the transaction is committed
     * at the end of onCreate.
     */
    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_event)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Shows the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        contentContainer = findViewById(R.id.contentContainer)

        // The transaction is begun before the fragment is chosen. Nothing is added to it until
        // replace below.
        val transaction = supportFragmentManager.beginTransaction()
        val extras = intent.extras
        // The activity must be started with extras, since the fragment is only chosen inside this
        // block.
        if (extras != null) {
                // A missing extra becomes the string "null" and matches no branch. EVENT_TYPE must
                // be run, note, drill or training, because addEventFragment is only assigned here
                // and is read below.
                when (extras.getString("EVENT_TYPE").toString()) {
                    "run" -> {
                        addEventFragment = AddRunDialogFragment()
                        supportActionBar?.title = "Add Run"
                    }
                    "note" -> {
                        addEventFragment = AddNoteDialogFragment()
                        supportActionBar?.title = "Add New Note"
                    }
                    "drill" -> {
                        addEventFragment = AddDrillDialogFragment()
                        supportActionBar?.title = "Add Drills"
                    }
                    "training" -> {
                        addEventFragment = AddTrainingDialogFragment()
                        supportActionBar?.title = "Add Weight Training"
                    }
                }
        }
        // replace swaps whatever is in contentContainer for the chosen fragment. The back stack
        // entry lets the system undo it.
        transaction.replace(R.id.contentContainer, addEventFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // With the back stack entry from onCreate, super only pops the fragment and leaves the
        // container empty. finish closes the activity in the same press.
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // User tapped the up button on the toolbar
            finish() // Finish the current activity
        }
        // The item is still passed to the superclass, and its result is returned even when home
        // was handled.
        return super.onOptionsItemSelected(item)
    }
}
