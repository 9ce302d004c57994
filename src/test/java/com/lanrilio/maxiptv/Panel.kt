/*
 * Serves the tests' IPTV playlist from one MockWebServer per JVM and points Remote Config at it.
 * startPlayer seeds AppPrefs and resets the shared state. waitFor drives the main looper while
 * background threads finish.
 */
package com.lanrilio.maxiptv

import android.content.Context
import android.os.Looper
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The IPTV panel of the tests: account "user"/"pass" gets [channels] as its playlist; Remote Config points at it. */
object Panel {
    /**
     * Both values are shared by every test in the run. startPlayer resets them, and a test may
     * change channels before a refresh.
     */
    var channels = listOf("Uno", "Dos", "Tres")
    var requests = 0

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Only /get.php is counted. Channel and logo URLs get 404, so playing any channel
                // fails.
                if (url.encodedPath() != "/get.php") return MockResponse().setResponseCode(404)
                requests++
                if (url.queryParameter("username") != "user" || url.queryParameter("password") != "pass") {
                    return MockResponse().setBody("Invalid credentials")
                }
                // For Uno the entry is #EXTINF:-1 tvg-name="Uno" tvg-logo="<server>/Uno.png",Uno
                // followed by the line <server>/Uno.
                return MockResponse().setBody("#EXTM3U\n" + channels.joinToString("") {
                    "#EXTINF:-1 tvg-name=\"$it\" tvg-logo=\"${url("/$it.png")}\",$it\n${url("/$it")}\n"
                })
            }
        }
        start()
        // Runs once, on first access to Panel, so merely touching Panel sets the file that Remote
        // Config reads.
        System.setProperty("remoteconfig.file", remoteConfigFile(this))
    }

    /** A Remote Config values file whose server_base_url is [server]. */
    fun remoteConfigFile(server: MockWebServer): String {
        val config = File.createTempFile("remote_config", ".properties")
        config.writeText("server_base_url=" + server.url("/").toString().trimEnd('/'))
        return config.path
    }

    /** Starts the player screen of a user whose credentials are saved, on a playlist of three channels. */
    fun startPlayer(password: String = "pass", lastChannel: String? = null): ActivityController<MainActivity> {
        // putString with a null lastChannel removes LAST_CHANNEL_URL, and commit writes before the
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
            .putString("USERNAME", "user").putString("PASSWORD", password).putString("LAST_CHANNEL_URL", lastChannel).commit()
        channels = listOf("Uno", "Dos", "Tres")
        requests = 0
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun url(path: String) = server.url(path).toString()

    fun MainActivity.player() = findViewById<PlayerView>(R.id.player_view).player!!

    fun Player.titles() = (0 until mediaItemCount).map { getMediaItemAt(it).mediaMetadata.title.toString() }

    /** Runs the main looper and the clock until [condition] holds, as the app's and the player's threads post to it. */
    fun waitFor(condition: () -> Boolean) {
        // Gives up after 20 s of wall time. Each round sleeps 5 ms of real time for the other
        // threads, then advances the looper clock by 100 ms, so a long wait also pushes app timers
        // ahead, 10 s for every 100 rounds.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }
}
