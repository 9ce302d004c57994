/*
 * Exercises the channel list bottom sheet that MainActivity opens on D-pad down, and
 * ChannelPickerFragment shown over SettingsActivity. The player tests run against Panel's server,
 * whose playlist puts Uno, Dos and Tres at indexes 0, 1 and 2. Results that arrive through posted
 * work are awaited with Panel.waitFor, which advances the main looper.
 */
package com.lanrilio.maxiptv

import android.content.Context
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanrilio.maxiptv.Panel.player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChannelListTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listShowsEveryChannelFocusesTheCurrentOneAndSwitchesOnPick() {
        // Saving Dos as the last channel makes the player start at index 1, so the list must
        // select and focus row 1, not row 0.
        val activity = Panel.startPlayer(lastChannel = Panel.url("/Dos")).get()
        val player = activity.player()
        Panel.waitFor { player.currentMediaItemIndex == 1 }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialog.behavior.state)
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Focus lands after the rows are laid out, so the test polls instead of asserting at once.
        Panel.waitFor { list.findViewHolderForAdapterPosition(1)?.itemView?.isFocused == true }
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(list.row(1).isSelected)
        assertFalse(list.row(0).isSelected)
        // No wait follows the click, so switching to index 2, storing its URL under
        // LAST_CHANNEL_URL and dismissing the sheet must all happen within the click.
        list.row(2).performClick()
        assertEquals(2, player.currentMediaItemIndex)
        assertEquals(Panel.url("/Tres"), prefs.getString("LAST_CHANNEL_URL", null))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun noPlaylistNoList() {
        val activity = Panel.startPlayer("wrong").get()
        // The wrong password gets "Invalid credentials" and no playlist. Waiting until the server
        // has counted the request makes sure the attempt was made before ENTER is sent.
        Panel.waitFor { Panel.requests > 0 }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("No tiene plan cargado", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun pickerHandsThePickedUrlOnAndCloses() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        var picked: String? = null
        val picker = ChannelPickerFragment(mutableListOf(Triple("Uno", "http://uno", ""), Triple("Dos", "http://dos", ""))) { picked = it }
        picker.show(activity.supportFragmentManager, "picker")
        Panel.waitFor { picker.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(1) != null }
        picker.requireView().findViewById<RecyclerView>(R.id.recycler_view).row(1).performClick()
        assertEquals("http://dos", picked)
        Panel.waitFor { !picker.isAdded }
    }

    @Test
    fun pickerComesBackAfterRecreation() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        ChannelPickerFragment(listOf(Triple("Uno", "http://uno", ""))) {}.show(controller.get().supportFragmentManager, "picker")
        // Commits the show, so the fragment is in the manager's state when recreate tears the
        // activity down and restores it under its tag.
        controller.get().supportFragmentManager.executePendingTransactions()
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("picker") is ChannelPickerFragment)
    }
}
