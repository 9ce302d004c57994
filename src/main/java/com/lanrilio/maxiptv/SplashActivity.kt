/*
 * Shows the splash layout with the action bar hidden, then 2000 ms later on the main looper starts
 * MainActivity and finishes itself, so Back from the player cannot return here.
 */
package com.lanrilio.maxiptv

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        supportActionBar?.hide()

        // Muestra el logo y luego abre el reproductor
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 2000)
    }
}
