/*
 * Handles sign-in against a server whose base address comes from Firebase Remote Config. On start
 * it goes straight to SplashActivity when a username and password are already stored. Otherwise
 * the keyboard actions, the Enter key and the button all lead to validateCredentials. That method
 * requests a playlist on a background thread. Only a reply holding the M3U header saves the
 * credentials and moves on; every other outcome shows a toast on the UI thread.
 */
package com.lanrilio.maxiptv

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class LoginActivity : AppCompatActivity() {

    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * This stays empty until the Remote Config fetch succeeds, so a login tried before then builds
     * a URL with no scheme or host.
     */
    private var serverBaseUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        // Inicializa Firebase Remote Config
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)

        // Obtiene la URL del servidor desde Firebase Remote Config
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                serverBaseUrl = remoteConfig.getString("server_base_url")
            } else {
                Toast.makeText(this, "Error fetching server URL", Toast.LENGTH_LONG).show()
            }
        }

        // Retrieve SharedPreferences
        val prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // The activity forwards to SplashActivity and finishes only when both keys are present; if
        // either one is absent, the login form is wired up instead.
        val savedUsername = prefs.getString("USERNAME", null)
        val savedPassword = prefs.getString("PASSWORD", null)

        // Si las credenciales están guardadas, redirigir a SplashActivity
        if (savedUsername != null && savedPassword != null) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        } else {
            // Si las credenciales no están guardadas, mostrar la actividad de inicio de sesión
            val usernameEditText = findViewById<EditText>(R.id.username)
            val passwordEditText = findViewById<EditText>(R.id.password)
            val loginButton = findViewById<Button>(R.id.login_button)

            // Manejar el evento de tecla "Enter" en el EditText para el nombre de usuario
            usernameEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // IME_ACTION_NEXT on the username field moves focus to the password field, and
                    // returning true consumes the action.
                    hideKeyboard(usernameEditText)
                    passwordEditText.requestFocus()
                    true
                } else false
            }

            // Manejar el evento de tecla "Enter" en el EditText para la contraseña
            passwordEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(passwordEditText)
                    // DONE on the password field reuses the button's click handler, so validation
                    // happens in one place.
                    loginButton.performClick()
                    true
                } else false
            }

            // Click listener para el botón de inicio de sesión
            loginButton.setOnClickListener {
                // Surrounding whitespace is dropped, e.g. " user1 " becomes "user1", so a field
                // holding only spaces counts as empty in validateCredentials.
                val username = usernameEditText.text.toString().trim()
                val password = passwordEditText.text.toString().trim()
                validateCredentials(username, password)
            }

            // Manejar el evento de tecla "Enter" en el botón
            loginButton.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    // This is handled only on ACTION_DOWN, so one press of Enter fires a single
                    // click.
                    loginButton.performClick()
                    true
                } else false
            }
        }
    }

    private fun hideKeyboard(editText: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun validateCredentials(username: String, password: String) {
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "El usuario y la clave no pueden estar en blanco", Toast.LENGTH_LONG).show()
            return
        }

        // Each credential is percent-encoded with Uri.encode, e.g. "a b" becomes "a%20b", so
        // reserved characters cannot split the query string.
        val urlString = "$serverBaseUrl/get.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}&type=m3u_plus&output=hls"

        // execute() blocks, so the call runs on a plain background thread and every UI change is
        // posted back with runOnUiThread.
        Thread {
            try {
                val client = OkHttpClient()
                // An unusable URL, such as one built while serverBaseUrl is still empty, makes
                // OkHttp throw IllegalArgumentException, and the second catch turns that into a
                // toast.
                val request = Request.Builder().url(urlString).build()
                val response: Response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    val responseBody = response.body()?.string()
                    // Success needs a 2xx status and a body containing the #EXTM3U header that
                    // opens an M3U playlist; anything else falls through to the credentials error.
                    if (responseBody != null && responseBody.contains("#EXTM3U")) {
                        runOnUiThread {
                            saveCredentials(username, password)
                            val intent = Intent(this, SplashActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        // Returning here skips the error toast below, because the success case has
                        // already been posted.
                        return@Thread
                    }
                }
                response.close()

                runOnUiThread {
                    Toast.makeText(this, "ERROR: Verifique su Usuario y/o Clave", Toast.LENGTH_LONG).show()
                }
            } catch (e: IOException) {
                runOnUiThread {
                    Toast.makeText(this, "Error al iniciar sesión: ${e.message}", Toast.LENGTH_LONG).show()
                }
            } catch (e: IllegalArgumentException) {
                runOnUiThread {
                    Toast.makeText(this, "Error al iniciar sesión: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    /**
     * The values go under the same AppPrefs keys that onCreate checks, so the next launch skips
     * the form; apply() writes to disk asynchronously.
     */
    private fun saveCredentials(username: String, password: String) {
        val prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("USERNAME", username)
        editor.putString("PASSWORD", password)
        editor.apply()
    }
}
