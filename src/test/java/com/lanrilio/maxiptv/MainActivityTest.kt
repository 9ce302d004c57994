/*
 * Tests the player screen against Panel's three-channel playlist: resuming at the saved channel,
 * the redirect to login, zapping by key, swipe and number, retries after playback errors, and
 * double Back. loaded waits for the playlist to reach the player, and idleFor advances the looper
 * clock so the app's timers fire.
 */
package com.lanrilio.maxiptv

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.lanrilio.maxiptv.Panel.player
import com.lanrilio.maxiptv.Panel.titles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    private fun MainActivity.loaded() = player().also { player -> Panel.waitFor { player.mediaItemCount > 0 } }

    private fun MainActivity.press(vararg keys: Int) = keys.forEach { dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)) }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun playlistFillsOnePlayerAndSeeksToTheLastChannel() {
        val controller = Panel.startPlayer(lastChannel = Panel.url("/Dos"))
        val player = controller.get().loaded()
        assertEquals(listOf("Uno", "Dos", "Tres"), player.titles())
        assertEquals(Panel.url("/Uno.png"), player.getMediaItemAt(0).mediaMetadata.artworkUri.toString())
        assertEquals(1, player.currentMediaItemIndex)
        assertTrue(ShadowToast.showedToast("Conexión al servidor exitosa"))
        // back from another screen: onStop released the player, onStart builds it again
        controller.pause().stop().restart().start().resume()
        // Three items after the restart, not six, show that the rebuilt player is filled only
        // once.
        assertEquals(3, controller.get().loaded().mediaItemCount)
    }

    @Test
    fun withoutCredentialsOpensLogin() {
        prefs.edit().clear().commit()
        // Only create runs, so the redirect to LoginActivity and the finish must already happen in
        // onCreate.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun zappingWrapsAndShowsTheChannelInfo() {
        val activity = Panel.startPlayer().get()
        val player = activity.loaded()
        // Starting from index 0 with no saved channel: left wraps to 2 and channel up wraps 2 to
        // 0. Then channel down goes 0 to 2, right goes 2 to 0, and right again goes 0 to 1. Left
        // and channel down step back, right and channel up step forward.
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(2, player.currentMediaItemIndex)
        activity.press(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(0, player.currentMediaItemIndex)
        activity.press(KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1, player.currentMediaItemIndex)
        val time = System.currentTimeMillis()
        val playerView = activity.findViewById<View>(R.id.player_view)
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 100f)) {
            // A right-to-left drag at y 300 from x 600 through 400 to 100, stamped 0, 10 and 25 ms
            // after time by (600 - x) / 20. It must count as a swipe to the next channel, index 1
            // to 2.
            playerView.dispatchTouchEvent(MotionEvent.obtain(time, time + (600 - x.toLong()) / 20, action, x, 300f, 0))
        }
        assertEquals(2, player.currentMediaItemIndex)
        assertEquals("Tres", activity.text(R.id.text_view_channel_name).text)
        val info = activity.findViewById<View>(R.id.layout_channel_info)
        assertEquals(View.VISIBLE, info.visibility)
        // The channel info is hidden by a timer, and ten seconds of looper time are enough for it.
        idleFor(10)
        assertEquals(View.GONE, info.visibility)
    }

    @Test
    fun zappingWithoutAPlaylistChangesNothing() {
        val activity = Panel.startPlayer("wrong").get()
        // The wrong password leaves the player empty, and the channel keys must keep it with no
        // items.
        Panel.waitFor { Panel.requests > 0 }
        activity.press(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(0, activity.player().mediaItemCount)
    }

    @Test
    fun channelByNumber() {
        val activity = Panel.startPlayer().get()
        val player = activity.loaded()
        // Channel numbers count from 1, so key 3 picks index 2, and the two seconds of idling let
        // the entry be taken. Then 1 and 0 make 10, past the three channels, which toasts and
        // keeps index 2.
        activity.press(KeyEvent.KEYCODE_3)
        idleFor(2)
        assertEquals(2, player.currentMediaItemIndex)
        assertEquals(Panel.url("/Tres"), prefs.getString("LAST_CHANNEL_URL", null))
        assertEquals("Tres", activity.text(R.id.text_view_channel_name).text)
        activity.press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0)
        idleFor(2)
        assertEquals("Número de canal inválido", ShadowToast.getTextOfLatestToast())
        assertEquals(2, player.currentMediaItemIndex)
    }

    @Test
    fun playbackErrorRetriesSevenTimesThenMovesOn() {
        val activity = Panel.startPlayer().get()
        val player = activity.loaded()
        val status = activity.text(R.id.connection_status_text)
        // Panel answers 404 on every stream path, so each channel fails to play. The status goes
        // through seven retries, each showing the problem and buffering again, then shows the loss
        // message, and only after that does the player move from index 0 to 1.
        assertEquals("Verificando su conexión de internet...", status.text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_loading).visibility)
        repeat(7) {
            Panel.waitFor { status.text == "Problemas de Internet..." }
            Panel.waitFor { player.playbackState == Player.STATE_BUFFERING }
        }
        Panel.waitFor { status.text == "Pérdida de señal de internet" }
        assertEquals(0, player.currentMediaItemIndex)
        Panel.waitFor { player.currentMediaItemIndex == 1 }
    }

    @Test
    fun backTwiceExits() {
        val activity = Panel.startPlayer().get()
        activity.press(KeyEvent.KEYCODE_BACK)
        assertEquals("Presione nuevamente para salir", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }
}
