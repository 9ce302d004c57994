// Stand-in for Firebase Remote Config, which the registry doesn't serve: only the members the app calls.
// fetchAndActivate stands in for Firebase's servers: it reads the parameter values from the properties
// file that the system property "remoteconfig.file" names, and fails when there is none.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException
import java.util.Properties
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = mutableMapOf<String, String>()
    private var activated = mapOf<String, String>()

    /**
     * The settings are ignored here, so no minimum fetch interval ever holds back
     * fetchAndActivate, unlike Firebase, which keeps them and throttles fetches by that interval.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /** Reads a `<defaultsMap><entry><key/><value/></entry></defaultsMap>` XML resource. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val context = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        val parser = context.resources.getXml(resourceId)
        var tag: String? = null
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") defaults[key] = parser.text
            }
        }
        return Tasks.forResult(null)
    }

    /** Activates the values of the file; the result tells whether they changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val file = File(System.getProperty("remoteconfig.file") ?: "")
        if (!file.isFile) {
            return Tasks.forException(IOException("No Remote Config values at '$file'"))
        }
        val properties = Properties().apply { file.reader().use { load(it) } }
        val values = properties.stringPropertyNames().associateWith { properties.getProperty(it) }
        val changed = values != activated
        activated = values
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = activated[key] ?: defaults[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
