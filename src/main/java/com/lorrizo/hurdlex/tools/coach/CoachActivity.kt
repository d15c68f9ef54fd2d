/*
 * Hosts CoachFragment in the contentContainer frame of activity_coach. The fragment is placed with
 * a back-stack entry, so Back first pops that entry, and onBackPressed then finishes the activity
 * in the same press.
 */
package com.lorrizo.hurdlex.tools.coach

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.lorrizo.hurdlex.R

class CoachActivity : AppCompatActivity() {

    private var contentContainer: FrameLayout? = null
    private var coachFragment: CoachFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach)
        contentContainer = findViewById<FrameLayout>(R.id.contentContainer)

        val transaction = supportFragmentManager.beginTransaction()
        coachFragment = CoachFragment()
        transaction.replace(R.id.contentContainer,coachFragment!!)
        transaction.addToBackStack(null)
        transaction.commit()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
