package com.melrelix.playwiresdk

import android.app.Activity
import android.os.Looper
import com.melrelix.playwiresdk.init.PWInitError
import com.melrelix.standin.ConfigServer
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the stand-in configuration server on the port the test manifest names, and drives the
 * main looper until a condition holds.
 */
object TestSupport {
    const val PUBLISHER = "pub-test"
    const val APP = "com.melrelix.example"

    val server: ConfigServer by lazy {
        ConfigServer(File(TestSupport::class.java.getResource("/config")!!.toURI())).start(18461)
    }

    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Starts the SDK from a fresh state and returns the callback's result.
     */
    fun start(activity: Activity, publisher: String = PUBLISHER): Pair<Boolean, PWInitError?> {
        server
        RallavelSDK.reset()
        return startAgain(activity, publisher)
    }

    fun startAgain(activity: Activity, publisher: String = PUBLISHER): Pair<Boolean, PWInitError?> {
        var result: Pair<Boolean, PWInitError?>? = null
        RallavelSDK.start(publisher, APP, activity) { success, error -> result = success to error }
        waitUntil { result != null }
        return result!!
    }

    fun startedActivity(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (success, error) = start(activity)
        assertTrue("start failed: $error", success)
        return activity
    }

    /**
     * The PWNotifier events logged so far, as "name success=… context=… payload=…" lines.
     */
    fun notifierEvents(name: String): List<String> =
        ShadowLog.getLogsForTag("PWNotifier").map { it.msg }.filter { it.startsWith("$name ") }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
