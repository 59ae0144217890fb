package com.melrelix.playwiresdk.analytics.ramp

import com.melrelix.playwiresdk.config.PWAnalyticsSettings
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Posts analytics events, one at a time, off the main thread. Events logged before the settings
 * are known wait for them.
 */
internal class RampAnalyticsNetworkClient {
    companion object {
        val shared = RampAnalyticsNetworkClient()
    }

    /**
     * The configuration server's address, against which relative analytics urls resolve.
     */
    @Volatile
    var serverUrl: String? = null

    private var settings: PWAnalyticsSettings? = null
    private val pending = mutableListOf<JSONObject>()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "PWAnalytics").apply { isDaemon = true } }

    @Synchronized
    fun setSettings(settings: PWAnalyticsSettings) {
        this.settings = settings
        pending.forEach { post(settings, it) }
        pending.clear()
    }

    @Synchronized
    fun send(event: JSONObject) {
        val settings = settings
        if (settings == null) pending.add(event) else post(settings, event)
    }

    private fun post(settings: PWAnalyticsSettings, event: JSONObject) {
        if (!settings.enabled) return
        val url = if (settings.url.contains("://")) settings.url else serverUrl?.trimEnd('/')?.plus(settings.url) ?: return
        executor.execute {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(event.toString().toByteArray()) }
                connection.responseCode
                connection.disconnect()
            } catch (e: IOException) {
                // An event that can't be delivered is dropped.
            }
        }
    }
}
