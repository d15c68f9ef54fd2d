/*
 * Shows a WordpressFragment in the contentContainer frame. onCreate places it with a replace
 * transaction that is added to the back stack, and onBackPressed closes the whole activity after
 * the default back handling.
 */
package com.lorrizo.hurdlex.providers.wordpress.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.lorrizo.hurdlex.R

class ArticlesActivity : AppCompatActivity() {

    private lateinit var contentContainer: FrameLayout
    private var articlesFragment: WordpressFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coach)

        contentContainer = findViewById(R.id.contentContainer)

        // Load initial fragment
        val transaction = supportFragmentManager.beginTransaction()
        articlesFragment = WordpressFragment()
        transaction.replace(R.id.contentContainer, articlesFragment!!)
        transaction.addToBackStack(null)
        transaction.commit()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default handling, which may only pop the fragment transaction, so a
        // single back press still closes the activity.
        finish()
    }
}
