/*
 * Tests the login flow from the manifest's launcher entry. It covers blank input, right and wrong
 * credentials against Panel's server, saved credentials skipping the form, the hand-off from the
 * splash, and the toasts shown when Remote Config has no values file or the server refuses
 * connections. Credentials land in the same AppPrefs keys that Panel.startPlayer seeds.
 */
package com.lanrilio.maxiptv

import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    @Before
    fun resetPanel() {
        // requests lives in the Panel object for the whole JVM run, so it is zeroed here. Touching
        // Panel also starts its server and sets remoteconfig.file before any activity is built.
        Panel.requests = 0
    }

    private fun launch(): LoginActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Fails if the manifest names any other activity as the launcher.
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun logIn(activity: LoginActivity, username: String, password: String) {
        activity.findViewById<EditText>(R.id.username).setText(username)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(R.id.login_button).performClick()
    }

    @Test
    fun blankFieldsAskNoServer() {
        val activity = launch()
        // A password of a single space counts as blank: the expected toast appears while requests
        // is still 0.
        logIn(activity, "user", " ")
        assertEquals("El usuario y la clave no pueden estar en blanco", ShadowToast.getTextOfLatestToast())
        assertEquals(0, Panel.requests)
    }

    @Test
    fun rightLoginSavesCredentialsAndOpensSplash() {
        val activity = launch()
        logIn(activity, "user", "pass")
        // The login answer comes back asynchronously, so finishing is polled instead of asserted.
        Panel.waitFor { activity.isFinishing }
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("user", prefs.getString("USERNAME", null))
        assertEquals("pass", prefs.getString("PASSWORD", null))
    }

    @Test
    fun wrongPasswordShowsErrorAndSavesNothing() {
        val activity = launch()
        logIn(activity, "user", "wrong")
        Panel.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("ERROR: Verifique su Usuario y/o Clave", ShadowToast.getTextOfLatestToast())
        assertNull(prefs.getString("USERNAME", null))
    }

    @Test
    fun savedCredentialsSkipTheForm() {
        prefs.edit().putString("USERNAME", "user").putString("PASSWORD", "pass").commit()
        val activity = launch()
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashOpensThePlayer() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the paused clock by exactly the 2000 ms that SplashActivity waits before it
        // starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun withRemoteConfig(file: String, test: () -> Unit) {
        // Keeps the previous path, which is Panel's file, and restores it in finally, so later
        // tests reach the server even if this one fails.
        val saved = System.getProperty("remoteconfig.file")
        System.setProperty("remoteconfig.file", file)
        try {
            test()
        } finally {
            System.setProperty("remoteconfig.file", saved)
        }
    }

    @Test
    fun failedRemoteConfigShowsItsToasts() = withRemoteConfig("missing.properties") {
        val activity = launch()
        Panel.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error fetching server URL", ShadowToast.getTextOfLatestToast())
        logIn(activity, "user", "pass")
        Panel.waitFor { ShadowToast.getTextOfLatestToast().startsWith("Error al iniciar sesión: ") }
        Panel.startPlayer()
        Panel.waitFor { ShadowToast.showedToast("Falló la conexión al servidor") }
    }

    @Test
    fun unreachableServerShowsTheError() {
        // Starting the server and then shutting it down yields a URL whose port no longer accepts
        // connections.
        val closed = MockWebServer().apply { start(); shutdown() }
        withRemoteConfig(Panel.remoteConfigFile(closed)) {
            logIn(launch(), "user", "pass")
            Panel.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al iniciar sesión: "))
        }
    }
}
