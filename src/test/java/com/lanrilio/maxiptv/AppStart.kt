/*
 * Boots the app as the launcher would under Robolectric: it starts IptvPanel, resolves the
 * launcher activity from the manifest instead of naming one, runs it through setup, drains the
 * main looper, and prints the visible text views and the latest toast.
 */
package com.lanrilio.maxiptv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrilio.maxiptv.stubs.IptvPanel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start (README): runs the app in its host as Android would, with the stand-ins of stubs/, and prints its first screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    /**
     * Walks depth-first in child order. isShown is false when any ancestor is hidden, so a hidden
     * branch drops out whole. Any TextView subclass, such as a Button or an EditText, prints its
     * class name and its text, or its hint when the text is empty.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf("[${view.javaClass.simpleName}] ${view.text.ifEmpty { view.hint ?: "" }}")
        else -> emptyList()
    }

    @Test
    fun start() {
        IptvPanel.start()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // idle runs only tasks that are already due, so delayed posts stay pending.
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${launcher.simpleName} shows:")
        texts(activity.window.decorView).forEach { println("  $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("  [Toast] $it") }
    }
}
