/*
 * Two JUnit tests run under Robolectric, each wrapped in withServer. withServer serves
 * example/config on port 18461 and, when the test ends, prints how many analytics posts arrived
 * and stops the server. androidApp builds ExampleActivity and waits until the rewarded ad is
 * dismissed. unityGame starts the SDK on a bare activity, then drives the Unity plug-in's rewarded
 * calls. Both wait through runUntil, which idles the main looper so posted callbacks run, and
 * fails the test when time runs out.
 */
package com.melrelix.example

import android.app.Activity
import android.os.Looper
import com.melrelix.playwiresdk.PWInitCallback
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.standin.ConfigServer
import com.rallavel.unityplugin.RallavelUnityPlugin
import com.unity3d.player.UnityPlayer
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the examples under Robolectric, with the stand-in configuration server serving
 * example/config on the address the example manifest names:
 * `mvn -B test -Dtest='ExampleRun#androidApp'` and `mvn -B test -Dtest='ExampleRun#unityGame'`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * The condition is checked first, so a condition that is already true returns at once. With
     * seconds 20, the deadline is now plus 20000 ms. The 10 ms sleep lets background threads make
     * progress between idles.
     */
    private fun runUntil(seconds: Int, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("the example did not finish in $seconds s", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun withServer(block: () -> Unit) {
        val server = ConfigServer(File("example/config")).start(18461)
        try {
            block()
        } finally {
            // Runs in finally, so the count is printed and the port is freed even when the test
            // fails.
            println("[example] analytics events received: ${server.analyticsPosts().size}")
            server.stop()
        }
    }

    @Test
    fun androidApp() = withServer {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        runUntil(20) { ExampleActivity.dismissed }
    }

    /**
     * The calls Unity's C# makes on the plug-in once the game has started the SDK.
     */
    @Test
    fun unityGame() = withServer {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var started = false
        RallavelSDK.start(ExampleActivity.PUBLISHER_ID, ExampleActivity.APP_ID, activity, PWInitCallback { success, error ->
            println("[unity] start: success=$success error=${error?.message}")
            // Set whatever the result, so the test goes on even when start fails.
            started = true
        })
        runUntil(20) { started }
        // Set before any plug-in call is made.
        UnityPlayer.currentActivity = activity

        val manager = RallavelUnityPlugin.getRewardedAdUnitManager("rewarded")
        manager.setTargeting(mapOf("level" to "3"))
        manager.loadRewarded(null)
        // Waits for the rewarded unit to report ready before show is called.
        runUntil(20) { RallavelUnityPlugin.isRewardedReady("rewarded") }
        println("[unity] isRewardedReady: ${RallavelUnityPlugin.isRewardedReady("rewarded")}")
        manager.showRewarded()
        // Done once any sent message's third element contains the closed event's name.
        runUntil(20) { UnityPlayer.sentMessages().any { it[2].contains("PW_OnRewardedAdClosedEvent") } }
        println("[unity] isRewardedReady after show: ${RallavelUnityPlugin.isRewardedReady("rewarded")}")
    }
}
