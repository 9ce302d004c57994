/*
 * Runs a full-screen IPTV player. Once stored credentials exist, it reads a server base URL from
 * Firebase Remote Config and builds a playlist URL. It downloads the M3U text on a background
 * thread, parses it into (title, stream URL, logo) triples and loads each one as an ExoPlayer
 * media item. Flings, D-pad and channel keys, typed digits and a picker list all change channel by
 * index, so channelItems and the player's media item list must stay in the same order. The player
 * is rebuilt in onStart and released in onStop, and each rebuild downloads the playlist again.
 */
package com.lanrilio.maxiptv

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ChannelAdapter
import androidx.core.net.toUri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Needs USERNAME and PASSWORD in the AppPrefs preferences; without both, onCreate hands off to
 * LoginActivity and finishes before any view or player is set up.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var player: ExoPlayer
    private lateinit var tvChannelName: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var loadingText: TextView
    /**
     * Set from the server_base_url Remote Config value in onCreate, and only when credentials
     * exist; initializePlayer builds apiUrl from it, so onCreate must run first.
     */
    private lateinit var serverBaseUrl: String
    /**
     * Counts the automatic re-prepare attempts after playback errors; onPlayerError compares it
     * with maxRetry and resets it to 0 only after skipping to the next channel.
     */
    private var retryCount = 0
    private val maxRetry = 7
    private lateinit var connectionStatusText: TextView
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Holds the menu sheet most recently built; each showBottomSheetMenu call replaces it, and
     * dismissDialog acts on it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Non-null while the channel picker is open; after a selection it is set back to null, while a
     * back press only dismisses it, so callers check isShowing rather than null.
     */
    private var channelListDialog: BottomSheetDialog? = null
    /**
     * Main-thread handler shared by the error retries, the channel banner hide task and runnable;
     * onStop removes only runnable from it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = Runnable { tvChannelName.visibility = View.GONE }
    private lateinit var gestureDetector: GestureDetector
    /**
     * Raw playlist text from the last successful download; it is written on the worker thread, and
     * showChannelList parses it again each time the picker opens.
     */
    private var m3uContent = ""
    /**
     * Playlist URL built in initializePlayer; the menu's refresh action downloads from it again.
     */
    private var apiUrl = ""
    /**
     * Stays true for 5 seconds after the first back press; a second back press within that window
     * finishes the activity.
     */
    private var backPressedOnce = false
    private val backPressHandler = Handler(Looper.getMainLooper())
    /**
     * Collects digits typed on a remote. Each digit restarts the 2-second timer, and
     * processNumericInput reads and clears the buffer when the timer fires. Example: pressing 1
     * and then 2 within 2 seconds selects channel 12.
     */
    private val numericInput = StringBuilder()
    private val numericInputTimeout = 2000L // Tiempo en milisegundos para esperar después de la última entrada
    private val numericInputHandler = Handler(Looper.getMainLooper())
    private val numericInputRunnable = Runnable { processNumericInput() }
    /**
     * Parsed channels as (title, stream URL, logo URL); entry i matches player media item i
     * because fetchM3UContent adds the items in this list's order.
     */
    private var channelItems = listOf<Triple<String, String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        supportActionBar?.hide()

        initializeFirebaseConfig()

        // Remote Config is set up before this check, so the getString call below sees the
        // activated values or the XML defaults, while the network fetch may finish later.
        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val username = sharedPreferences.getString("USERNAME", null)
        val password = sharedPreferences.getString("PASSWORD", null)
        if (username != null && password != null) {
            serverBaseUrl = remoteConfig.getString("server_base_url")
            setupViews()
            setupGestureDetector()
            // The listener returns true for every event, so the PlayerView never handles touches
            // itself and only the gesture detector sees them.
            playerView.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                true // Consume el evento de toque
            }
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * Binds the overlay views that the player listener updates; the built-in controller is off
     * because all navigation goes through gestures and keys.
     */
    private fun setupViews() {
        playerView = findViewById(R.id.player_view)
        tvChannelName = findViewById(R.id.tv_channel_name)
        progressBar = findViewById(R.id.progress_bar)
        loadingText = findViewById(R.id.text_loading)
        connectionStatusText = findViewById(R.id.connection_status_text)
        playerView.useController = false
    }

    /**
     * Limits fetches to one per hour (3600 seconds) and registers defaults from
     * remote_config_defaults, then starts the fetch. Both setters are asynchronous and are not
     * awaited before the fetch begins.
     */
    @SuppressLint("SetTextI18n")
    private fun initializeFirebaseConfig() {
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        fetchAndActivateConfig()
    }

    private fun fetchAndActivateConfig() {
        // The listener is tied to this activity, so it is removed if the activity stops first. The
        // toasts only report the fetch result; serverBaseUrl was already read in onCreate and is
        // not updated here.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                Log.d("RemoteConfig", "Configuración Actualizada: ${task.result}")
                Toast.makeText(this, "Conexión al servidor exitosa", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Falló la conexión al servidor", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds a new ExoPlayer on every onStart and wires the overlay to playback states and errors.
     * It then starts the playlist download that fills the player. playWhenReady is set, so
     * playback starts as soon as the first item is prepared.
     */
    private fun initializePlayer(username: String, password: String) {
        // Caps video at SD resolution through the track selector parameters.
        val trackSelector = DefaultTrackSelector(this).apply {
            setParameters(buildUponParameters().setMaxVideoSizeSd())
        }
        // Minimum and maximum buffer are both 100000 ms, so the player aims to keep about 100
        // seconds buffered. The library defaults still decide how much must buffer before playback
        // starts or resumes.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                100000,
                100000,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )
            .build()
        // Allows redirects between http and https, so a stream URL on one protocol can be served
        // from the other.
        val dataSourceFactory = DefaultHttpDataSource.Factory().apply {
            setAllowCrossProtocolRedirects(true)
        }
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build().apply {
                playWhenReady = true
            }

        playerView.player = player
        playerView.keepScreenOn = true // Mantener la pantalla encendida mientras se reproduce
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        player.addListener(object : Player.Listener {
            // Drives the loading overlay. Buffering shows the spinner, the loading text and a
            // status message, and ready or ended hides all three. Idle with no error shows a
            // waiting message; idle caused by an error is left to onPlayerError.
            @SuppressLint("SetTextI18n")
            @Deprecated("Deprecated in Java")
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progressBar.visibility = View.VISIBLE
                        loadingText.visibility = View.VISIBLE
                        connectionStatusText.text = "Verificando su conexión de internet..."
                        connectionStatusText.visibility = View.VISIBLE
                    }

                    Player.STATE_READY, Player.STATE_ENDED -> {
                        progressBar.visibility = View.GONE
                        loadingText.visibility = View.GONE
                        connectionStatusText.visibility = View.GONE
                    }

                    Player.STATE_IDLE -> if (player.playerError == null) {
                        connectionStatusText.text = "Aguarde..."
                        connectionStatusText.visibility = View.VISIBLE
                    }
                }
            }

            // Hides the status line on every item change; the next buffering state shows it again
            // with its own text.
            @SuppressLint("SetTextI18n")
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                connectionStatusText.text = "Cambiando de canal..."
                connectionStatusText.visibility = View.GONE
            }

            // While retryCount is below maxRetry (7), it prepares the same item again after 5
            // seconds. Once the limit is reached, it waits 6 seconds, seeks to the next item with
            // wrap-around, prepares it and resets the count. Example: with 10 items at index 9, it
            // seeks to (9+1)%10 = 0.
            @SuppressLint("SetTextI18n")
            override fun onPlayerError(error: PlaybackException) {
                connectionStatusText.text = "Problemas de Internet..."
                connectionStatusText.visibility = View.VISIBLE
                if (retryCount < maxRetry) {
                    handler.postDelayed({
                        player.prepare()
                        retryCount++
                    }, 5000)
                } else {
                    connectionStatusText.text = "Pérdida de señal de internet" // Perdí de conexión a internet!!
                    handler.postDelayed({
                        connectionStatusText.visibility = View.GONE
                        player.seekTo((player.currentMediaItemIndex + 1) % player.mediaItemCount, C.TIME_UNSET)
                        player.prepare()
                        retryCount = 0
                    }, 6000)
                }
            }
        })

        // The credentials go into the query string of get.php with type m3u_plus and output hls;
        // the URL is also kept in apiUrl for the menu's refresh.
        apiUrl = "$serverBaseUrl/get.php?username=$username&password=$password&type=m3u_plus&output=hls"
        fetchM3UContent(apiUrl)

    }

    // Función para procesar gestos de deslizamiento con el dedo en la pantalla
    private fun setupGestureDetector() {
        // The larger axis of the fling decides the action. Example: a fling from x=100 to x=400
        // that moves y by 50 has 300 > 50 and a positive deltaX, so it calls onSwipeLeft and goes
        // to the previous channel. A mostly downward fling has a positive deltaY, because screen y
        // grows downward, so it calls onSwipeUp and opens the menu.
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // A null start event means the detector lacks the down event, so no delta can be
                // computed and the fling is left unconsumed.
                if (e1 == null) {
                    return false
                }
                val deltaX = e2.x - e1.x
                val deltaY = e2.y - e1.y
                if (abs(deltaX) > abs(deltaY)) {
                    if (deltaX > 0) onSwipeLeft() else onSwipeRight()
                } else {
                    if (deltaY > 0) onSwipeUp() else onSwipeDown()
                }
                return true
            }
        })
    }

    /**
     * Advances one channel with wrap-around; with 5 items at index 4, (4+1)%5 = 0 returns to the
     * first. The early return on an empty playlist keeps the modulo from dividing by zero, and the
     * banner then shows the item that is now current.
     */
    private fun onSwipeRight() {
        if (player.mediaItemCount == 0) return
        val currentIndex = player.currentMediaItemIndex
        val nextIndex = (currentIndex + 1) % player.mediaItemCount
        player.seekTo(nextIndex, C.TIME_UNSET)
        player.play()

        val mediaMetadata = player.currentMediaItem?.mediaMetadata
        if (mediaMetadata != null) {
            updateChannelInfo(this, mediaMetadata)
        }
    }

    /**
     * Steps back one channel; from index 0 it wraps to mediaItemCount - 1, so with 5 items it goes
     * to index 4.
     */
    private fun onSwipeLeft() {
        if (player.mediaItemCount == 0) return
        val currentIndex = if (player.currentMediaItemIndex - 1 < 0) {
            player.mediaItemCount - 1
        } else {
            player.currentMediaItemIndex - 1
        }
        player.seekTo(currentIndex, C.TIME_UNSET)
        player.play()

        // Obtener y actualizar la información del canal actual
        val mediaMetadata = player.currentMediaItem?.mediaMetadata
        if (mediaMetadata != null) {
            updateChannelInfo(this, mediaMetadata)
        }
    }

    private fun onSwipeUp() {
        showBottomSheetMenu()
    }

    /**
     * Builds a new menu sheet on each call and stores it in bottomSheetDialog, so dismissDialog
     * can close it after any button runs its action.
     */
    private fun showBottomSheetMenu() {
        // Showing a dialog on a finishing or destroyed activity would fail because its window is
        // gone, so the menu is skipped in that case.
        if (isFinishing || isDestroyed) {
            return
        }
        val view = layoutInflater.inflate(R.layout.menu_bottom_sheet, null)
        bottomSheetDialog = BottomSheetDialog(this, R.style.CenteredBottomSheetDialog)

        bottomSheetDialog?.apply {
            setContentView(view)
            // The sheet opens fully expanded with no peek height and an offset of 100 pixels from
            // the top, so it never rests half-collapsed.
            behavior.apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                isFitToContents = false
                setPeekHeight(0, true)
                expandedOffset = 100
            }
        }

        val menuCheckForUpdates: Button = view.findViewById(R.id.menu_update_app)
        val menuRefreshChannels: Button = view.findViewById(R.id.menu_refresh_channels)
        val menuLogout: Button = view.findViewById(R.id.menu_exit)
        val menuSettings: Button = view.findViewById(R.id.menu_settings) // Botón de configuraciones

        menuCheckForUpdates.setOnClickListener {
            Toast.makeText(this, "Buscando actualización...", Toast.LENGTH_SHORT).show()
            checkForAppUpdate()
            dismissDialog()
        }

        menuRefreshChannels.setOnClickListener {
            Toast.makeText(this, "Actualizando canales...", Toast.LENGTH_SHORT).show()
            // Downloads the playlist again; fetchM3UContent clears and refills the player, so the
            // position comes back only through loadLastChannel.
            fetchM3UContent(apiUrl)
            dismissDialog()
        }

        menuLogout.setOnClickListener {
            Toast.makeText(this, "Saliendo...", Toast.LENGTH_SHORT).show()
            logout()
            dismissDialog()
        }

        // Listener para el botón de configuraciones
        menuSettings.setOnClickListener {
            Toast.makeText(this, "Abriendo configuraciones...", Toast.LENGTH_SHORT).show()
            openSettings()
            dismissDialog()
        }

        // Falls back to an empty version string when the package lookup fails, so the footer is
        // still filled in.
        val versionName = try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        val copyrightText = "Derechos Reservados - NovaTV Norte 2024 - Versión $versionName"
        val derechosReservados = bottomSheetDialog?.findViewById<TextView>(R.id.text_view_derechos_reservados)
        // The !! requires the menu layout to contain text_view_derechos_reservados; if it is
        // missing, this line throws.
        derechosReservados!!.text = copyrightText

        bottomSheetDialog?.show()
    }


    /**
     * Shows the update toast without any version comparison, then opens a market: URI for this
     * package with ACTION_VIEW, leaving the page to whichever store app handles it.
     */
    private fun checkForAppUpdate() {

        Toast.makeText(this, "¡Nueva actualización disponible!", Toast.LENGTH_LONG).show()

        val intent = Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri())
        startActivity(intent)
    }

    private fun openSettings() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Closes only the menu sheet; the channel picker is closed through channelListDialog.
     */
    private fun dismissDialog() {
        bottomSheetDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * commit writes synchronously, so the credentials are removed from disk before the activity
     * switches. The isInitialized guard skips release when no player was ever built.
     */
    private fun logout() {
        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            remove("USERNAME")
            remove("PASSWORD")
            commit()
        }
        if (::player.isInitialized) {
            player.release()
        }

        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TOP clears the activities above an existing LoginActivity in the task instead of
        // stacking a new login screen on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish() // Cierra la actividad actual
    }

    private fun onSwipeDown() {
        showChannelList()
    }

    // Para mostrar la lista de canales
    private fun showChannelList() {
        // Parses m3uContent on each open instead of reading channelItems; both come from the same
        // text, so picker positions match player indexes. A selection calls changeChannel with the
        // chosen URL, then closes and clears channelListDialog.
        val channels = parseM3U(m3uContent)
        if (channels.isEmpty()) {
            Toast.makeText(this, "No tiene plan cargado", Toast.LENGTH_SHORT).show()
            return
        }

        // Ignores a second open request while the picker is showing, so D-pad down or Enter cannot
        // stack dialogs.
        if (channelListDialog?.isShowing == true) return
        currentIndex = player.currentMediaItemIndex

        val view = layoutInflater.inflate(R.layout.menu_channel_list, null)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = ChannelAdapter(channels, { channelUrl ->
            changeChannel(channelUrl)  // Al seleccionar un canal, cambiamos al mismo
            channelListDialog?.dismiss()
            channelListDialog = null
        }, currentIndex)
        recyclerView.adapter = adapter

        // Hace scroll al canal actual
        recyclerView.scrollToPosition(currentIndex)

        // Colocar el foco en el canal actual tras el scroll
        recyclerView.post {
            // Runs after layout, because the view holder for the scrolled position exists only
            // once the RecyclerView has laid it out; focusing it lets D-pad users start from the
            // playing channel.
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(currentIndex)
            viewHolder?.itemView?.requestFocus()
        }

        // Uses the same fully expanded, no-peek setup as the menu but with a zero offset, so the
        // list takes the full height.
        val dialog = BottomSheetDialog(this, R.style.CenteredBottomSheetDialog).apply {
            setContentView(view)
            behavior.apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                isFitToContents = false
                setPeekHeight(0, true)
                expandedOffset = 0
            }
        }

        channelListDialog = dialog
        dialog.show()
    }

    /**
     * Handles back first: it closes an open picker or needs two presses within 5 seconds to
     * finish. Digit keys then feed numericInput, channel keys and D-pad left and right step
     * channels, D-pad up opens the menu, and D-pad down, Enter or center open the picker. All
     * other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Manejar el evento de la tecla "Atrás"
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (channelListDialog?.isShowing == true) {
                channelListDialog?.dismiss()
            } else {
                if (backPressedOnce) {
                    finish()
                } else {
                    backPressedOnce = true
                    Toast.makeText(this, "Presione nuevamente para salir", Toast.LENGTH_SHORT).show()
                    backPressHandler.postDelayed({ backPressedOnce = false }, 5000)
                }
            }
            return true
        }

        // Manejo de entrada numérica
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the
                // digit; KEYCODE_7 appends 7.
                numericInput.append(keyCode - KeyEvent.KEYCODE_0)
                // Removing the timer before posting keeps a single pending read, so the number is
                // taken 2 seconds after the last digit, not the first.
                numericInputHandler.removeCallbacks(numericInputRunnable)
                numericInputHandler.postDelayed(numericInputRunnable, numericInputTimeout)
                return true
            }

            KeyEvent.KEYCODE_CHANNEL_UP -> {
                onSwipeRight()
                return true
            }
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                onSwipeLeft()
                return true
            }
        }

        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                onSwipeUp()
                true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                onSwipeDown()
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                onSwipeLeft()
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                onSwipeRight()
                true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                showChannelList()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * toIntOrNull gives null for an empty buffer or a number too large for Int, and then nothing
     * changes. The buffer is cleared in every case, so the next digits start a new number.
     */
    private fun processNumericInput() {
        val channelNumber = numericInput.toString().toIntOrNull()
        if (channelNumber != null) {
            changeChannelByNumber(channelNumber)
        }
        numericInput.clear()
    }

    /**
     * Channel numbers are 1-based, so typing 3 plays index 2, and numbers outside
     * 1..channelItems.size show a toast. The chosen URL is saved as LAST_CHANNEL_URL, so the next
     * playlist load resumes there.
     */
    private fun changeChannelByNumber(channelNumber: Int) {
        if (channelNumber in 1..channelItems.size) {
            val index = channelNumber - 1
            player.seekTo(index, C.TIME_UNSET)
            player.play()

            val mediaItem = player.getMediaItemAt(index)
            val mediaMetadata = mediaItem.mediaMetadata

            // Actualiza la información del canal
            updateChannelInfo(this, mediaMetadata)

            // Guarda el último canal seleccionado
            val channelUrl = channelItems[index].second
            val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            sharedPreferences.edit().putString("LAST_CHANNEL_URL", channelUrl).apply()
        } else {
            Toast.makeText(this, "Número de canal inválido", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Matches on stream URL, so with duplicate URLs the earliest index wins. A URL not in
     * channelItems changes nothing.
     */
    private fun changeChannel(channelUrl: String) {
        // Buscar el índice del canal correspondiente en la lista de canales
        val channelIndex =
            channelItems.indexOfFirst { it.second == channelUrl } // it.second es el URL
        if (channelIndex != -1) {
            // The elvis return below leaves the banner unchanged when the player reports no
            // current item.
            currentIndex = channelIndex  // Actualizar el índice del canal actual
            player.seekTo(channelIndex, C.TIME_UNSET)  // Seleccionar el canal
            player.play()

            // Guardar el nuevo canal como el último visto
            val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            sharedPreferences.edit().putString("LAST_CHANNEL_URL", channelUrl).apply()

            // Actualizar la información del canal
            updateChannelInfo(this, player.currentMediaItem?.mediaMetadata ?: return)
        }
    }

    // Función para obtener el contenido del archivo M3U desde una URL remota
    private fun fetchM3UContent(url: String) {
        Thread {
            try {
                // Verifica si la URL comienza con "http://" o "https://"
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    throw MalformedURLException("URL does not contain a valid protocol: $url")
                }

                // readText loads the whole response into memory as UTF-8 before any parsing
                // starts.
                m3uContent = URL(url).readText()
                runOnUiThread {
                    channelItems = parseM3U(m3uContent)
                    // Clearing first means a refresh replaces the whole list rather than mixing
                    // old and new items; prepare runs once after all items are added.
                    player.clearMediaItems()
                    for ((title, link, logo) in channelItems) {
                        val mediaItem = MediaItem.Builder()
                            .setUri(link)
                            .setMediaMetadata(
                                MediaMetadata.Builder()
                                    .setTitle(title)
                                    .setArtworkUri(Uri.parse(logo))
                                    .build()
                            )
                            .build()
                        player.addMediaItem(mediaItem)
                    }
                    player.prepare()

                    // Cargar el último canal utilizado
                    loadLastChannel()
                }
            } catch (e: MalformedURLException) {
                Log.e("MainActivity", "Invalid URL: $url", e)
            } catch (e: IOException) {
                Log.e("MainActivity", "Error reading M3U content from the URL", e)
            }
        }.start()
    }
    /**
     * Seeks to the saved channel only if its URL is still in the new playlist; otherwise playback
     * stays on the first item. It must run after the items are added, or the index would not
     * exist.
     */
    private fun loadLastChannel() {
        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val lastChannelUrl = sharedPreferences.getString("LAST_CHANNEL_URL", null)

        // Verifica si hay un último canal guardado
        if (lastChannelUrl != null) {
            // Compara el último URL guardado con los canales cargados en la lista
            val channelIndex = channelItems.indexOfFirst { it.second == lastChannelUrl } // it.second es el URL

            if (channelIndex != -1) {
                // Si se encuentra el canal en la lista, seleccionarlo
                player.seekTo(channelIndex, C.TIME_UNSET)
            }
        }
    }


    // Función para procesar el contenido del archivo M3U
    private fun parseM3U(content: String): List<Triple<String, String, String>> {
        val channels = mutableListOf<Triple<String, String, String>>()
        var name = ""
        var logo = ""
        content.lines().forEach { line ->
            when {
                line.startsWith("#EXTINF:") -> {
                    // With the empty default, a missing attribute yields an empty string;
                    // substringBefore then cuts the value at its closing quote.
                    name = line.substringAfter("tvg-name=\"", "").substringBefore("\"")
                    logo = line.substringAfter("tvg-logo=\"", "").substringBefore("\"")
                }

                line.startsWith("http://") || line.startsWith("https://") -> {
                    channels.add(Triple(name, line.trim(), logo))
                }
            }
        }
        return channels
    }

    // LÓGICA PARA SALIR DE LA APP

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Closes the picker if it is showing; otherwise releases the player and finishes the
        // activity.
        super.onBackPressed()
        if (channelListDialog?.isShowing == true) {
            channelListDialog?.dismiss()
        } else {
            releasePlayer()
            finish()
        }
    }

    /**
     * Needs player to be initialized; onStop and onBackPressed call it, and the next onStart
     * builds a new player.
     */
    private fun releasePlayer() {
        player.stop()
        player.release()
    }

    // LÓGICA DE CICLO DE VIDA
    override fun onStart() {
        // Rebuilds the player and downloads the playlist again each time the activity becomes
        // visible, which pairs with the release in onStop.
        super.onStart()
        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val username = sharedPreferences.getString("USERNAME", null)
        val password = sharedPreferences.getString("PASSWORD", null)
        if (username != null && password != null) {
            initializePlayer(username, password)
        }
    }

    override fun onStop() {
        super.onStop()
        // Releases the player whenever the activity leaves the screen, then removes runnable from
        // handler.
        releasePlayer()
        handler.removeCallbacks(runnable)
    }

    override fun onPause() {
        // Pauses only if the player is playing; onResume restarts playback afterwards.
        super.onPause()
        if (player.isPlaying) {
            player.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!player.isPlaying) {
            player.play()
        }
    }

    // Muestra la información del canal y la oculta tras 10 segundos
    companion object {
        /**
         * Fills the banner with the title, the current time as HH:mm and the logo, then hides it
         * 10 seconds later. It sits in the companion object, so it takes the activity as a
         * parameter and reaches its private handler through it.
         */
        @SuppressLint("SetTextI18n")
        private fun updateChannelInfo(mainActivity: MainActivity, mediaMetadata: MediaMetadata) {
            val layoutChannelInfo = mainActivity.findViewById<LinearLayout>(R.id.layout_channel_info)
            val imageViewChannelLogo =
                mainActivity.findViewById<ImageView>(R.id.image_view_channel_logo)
            val textViewChannelName =
                mainActivity.findViewById<TextView>(R.id.text_view_channel_name)
            val textViewCurrentTime =
                mainActivity.findViewById<TextView>(R.id.text_view_current_time)

            // Configura el nombre y la hora actual
            textViewChannelName.text = mediaMetadata.title
            // The time uses the device's default locale and is taken when the banner is shown; it
            // does not update while the banner is visible.
            textViewCurrentTime.text =
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

            // Configura el logo (Glide)
            mediaMetadata.artworkUri?.let {
                // Glide loads the artwork URI into the logo view; items without an artwork URI
                // show the bundled ic_stat_name drawable instead.
                Glide.with(mainActivity)
                    .load(it)
                    .into(imageViewChannelLogo)
            } ?: run {
                imageViewChannelLogo.setImageResource(R.drawable.ic_stat_name)
            }

            // Haz visible el layout de información del canal
            layoutChannelInfo.visibility = View.VISIBLE
            // Each call posts its own hide task on the shared handler, and earlier hide tasks are
            // not removed first.
            mainActivity.handler.postDelayed({ layoutChannelInfo.visibility = View.GONE }, 10000)
        }
    }
}
