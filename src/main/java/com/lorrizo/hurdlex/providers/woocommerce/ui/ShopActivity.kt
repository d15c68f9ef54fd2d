/*
 * Shows the shop screen by loading the activity_coach layout and placing a WooCommerceFragment in
 * its content container during onCreate.
 */
package com.lorrizo.hurdlex.providers.woocommerce.ui

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.lorrizo.hurdlex.R

class ShopActivity : AppCompatActivity() {

    private lateinit var contentContainer: FrameLayout
    private lateinit var shopFragment: WooCommerceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach)

        contentContainer = findViewById(R.id.contentContainer)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        shopFragment = WooCommerceFragment()
        fragmentTransaction.replace(R.id.contentContainer, shopFragment)
        // With this transaction on the back stack, one Back press pops the fragment, and
        // onBackPressed then finishes the activity.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()

    }
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


}
