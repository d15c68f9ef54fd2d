/*
 * Base for single-fragment screens. A subclass supplies the fragment through createFragment.
 * onCreate inflates the shared layout, installs its toolbar as the action bar with an Up arrow,
 * and adds the fragment to R.id.contentContainer. onOptionsItemSelected turns the Up tap into
 * finish.
 */
package com.lorrizo.hurdlex.inherit

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.lorrizo.hurdlex.R

/**
 * A screen under a toolbar (Up closes it) that hosts one fragment, handing on the intent's extras
 * as the fragment's arguments.
 */
abstract class FragmentHostActivity : AppCompatActivity() {

    abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // fragment with its arguments, and replacing it again would throw that restored state
        // away.
        if (savedInstanceState == null) {
            val fragment = createFragment()
            // The extras bundle is passed as it is, so the fragment's arguments are null when the
            // intent carries no extras.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, fragment)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
