/*
 * Lets the user choose a stream format and a decoding mode with two pairs of radio buttons, stored
 * in the shared AppPrefs file. The buttons are filled from preferences on start. Save writes them
 * back and closes the screen. Reset writes the defaults and then reloads the buttons so they show
 * them.
 */
package com.lanrilio.maxiptv

import android.content.SharedPreferences
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private lateinit var tsRadioButton: RadioButton
    private lateinit var m3u8RadioButton: RadioButton
    private lateinit var softwareRadioButton: RadioButton
    private lateinit var hardwareRadioButton: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

        tsRadioButton = findViewById(R.id.radio_ts)
        m3u8RadioButton = findViewById(R.id.radio_m3u8)
        softwareRadioButton = findViewById(R.id.radio_software)
        hardwareRadioButton = findViewById(R.id.radio_hardware)

        loadPreferences()

        val saveButton: Button = findViewById(R.id.save_button)
        saveButton.setOnClickListener {
            savePreferences()
            finish()
        }

        val resetButton: Button = findViewById(R.id.reset_button)
        resetButton.setOnClickListener {
            resetToDefaultSettings()
        }
    }

    private fun loadPreferences() {
        // Missing keys fall back to m3u8 and software; a stored value matching neither case leaves
        // that group's buttons as the layout set them.
        val dataFormat = prefs.getString("dataFormat", "m3u8")
        val acceleration = prefs.getString("acceleration", "software")

        when (dataFormat) {
            "ts" -> tsRadioButton.isChecked = true
            "m3u8" -> m3u8RadioButton.isChecked = true
        }

        when (acceleration) {
            "hardware" -> hardwareRadioButton.isChecked = true
            "software" -> softwareRadioButton.isChecked = true
        }
    }

    private fun savePreferences() {
        val editor = prefs.edit()

        // Each group is saved from one button: anything but ts checked is stored as m3u8, and
        // anything but hardware as software.
        editor.putString("dataFormat", if (tsRadioButton.isChecked) "ts" else "m3u8")
        editor.putString("acceleration", if (hardwareRadioButton.isChecked) "hardware" else "software")

        editor.apply()
    }

    private fun resetToDefaultSettings() {
        val editor = prefs.edit()

        editor.putString("dataFormat", "m3u8")
        editor.putString("acceleration", "software")

        editor.apply()
        // Reloading right after apply() works because SharedPreferences updates its in-memory
        // values at once, even though the disk write is asynchronous.
        loadPreferences()
    }
}
