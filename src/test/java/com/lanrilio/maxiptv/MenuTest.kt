/*
 * Tests the bottom-sheet menu that D-pad up opens on the player screen, with its refresh, exit,
 * update and settings buttons. It also tests the SettingsActivity radio choices, saved in AppPrefs
 * under dataFormat and acceleration.
 */
package com.lanrilio.maxiptv

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanrilio.maxiptv.Panel.player
import com.lanrilio.maxiptv.Panel.titles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    /**
     * Each call sends a new D-pad up and takes the latest dialog, so press always acts on a
     * freshly opened menu.
     */
    private fun MainActivity.menu(): BottomSheetDialog {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    private fun MainActivity.press(button: Int) = menu().findViewById<Button>(button)!!.performClick()

    @Test
    fun menuShowsTheVersion() {
        val text = Panel.startPlayer().get().menu().findViewById<TextView>(R.id.text_view_derechos_reservados)!!.text
        assertEquals("Derechos Reservados - NovaTV Norte 2024 - Versión 1.0", text)
    }

    @Test
    fun refreshReloadsThePlaylistWithoutDoubles() {
        val activity = Panel.startPlayer().get()
        val player = activity.player()
        Panel.waitFor { player.mediaItemCount == 3 }
        // Panel now serves four channels. The refresh must replace the playlist, because appending
        // would leave seven items instead of exactly these four titles.
        Panel.channels = listOf("Uno", "Dos", "Tres", "Cuatro")
        activity.press(R.id.menu_refresh_channels)
        // Waiting for a count other than 3 keeps the assertion from running before the reload
        // reaches the player.
        Panel.waitFor { player.mediaItemCount != 3 }
        assertEquals(listOf("Uno", "Dos", "Tres", "Cuatro"), player.titles())
    }

    @Test
    fun exitLogsOut() {
        val activity = Panel.startPlayer().get()
        activity.press(R.id.menu_exit)
        // Exit clears the saved username and goes back to LoginActivity.
        assertNull(prefs.getString("USERNAME", null))
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun updateOpensTheMarketAndSettingsOpenSettings() {
        val activity = Panel.startPlayer().get()
        activity.press(R.id.menu_update_app)
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        // The update button opens the store page for the app's own package id.
        assertEquals("market://details?id=com.lanrilio.maxiptv", market.dataString)
        activity.press(R.id.menu_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsSaveAndReset() {
        // Clearing AppPrefs first makes the screen show its defaults, m3u8 and software.
        prefs.edit().clear().commit()
        var settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // checked reads the settings variable, so once settings is reassigned it looks at the
        // second SettingsActivity.
        fun checked(id: Int) = settings.findViewById<RadioButton>(id).isChecked
        assertTrue(checked(R.id.radio_m3u8) && checked(R.id.radio_software))
        settings.findViewById<RadioButton>(R.id.radio_ts).performClick()
        settings.findViewById<RadioButton>(R.id.radio_hardware).performClick()
        settings.findViewById<Button>(R.id.save_button).performClick()
        assertEquals("ts", prefs.getString("dataFormat", null))
        assertEquals("hardware", prefs.getString("acceleration", null))
        assertTrue(settings.isFinishing)

        // A new SettingsActivity must show the saved choices, read back from AppPrefs.
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(checked(R.id.radio_ts) && checked(R.id.radio_hardware))
        // Reset writes the defaults to AppPrefs at once, without Save being pressed.
        settings.findViewById<Button>(R.id.reset_button).performClick()
        assertTrue(checked(R.id.radio_m3u8) && checked(R.id.radio_software))
        assertFalse(checked(R.id.radio_ts) || checked(R.id.radio_hardware))
        assertEquals("m3u8", prefs.getString("dataFormat", null))
        assertEquals("software", prefs.getString("acceleration", null))
    }
}
