/*
 * Shows the entry screen, whose two controls open registration or sign-in as new activities on top
 * of this one. Each time the screen returns to the foreground it checks for a signed-in Firebase
 * user and closes itself if one exists.
 */
package com.lorrizo.hurdlex.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.lorrizo.hurdlex.R

class OnboardingActivity : AppCompatActivity() {

    private lateinit var txtSignIn: TextView
    private lateinit var btnCreateAccount : Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        btnCreateAccount = findViewById(R.id.btnCreateAccount)
        txtSignIn = findViewById(R.id.txtsignin)

        btnCreateAccount.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
        }

        txtSignIn.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked in onResume rather than onCreate, so it also runs when a launched sign-in or
        // register screen returns here.
        if(FirebaseAuth.getInstance().currentUser != null) {
            finish()
        }
    }
}
