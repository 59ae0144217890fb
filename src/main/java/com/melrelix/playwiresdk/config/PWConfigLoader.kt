/*
 * Fetches the configuration text over HTTP from the server base joined with the metadata's path,
 * then turns it into a PWConfig through the parser. loadConfig runs the blocking download on the
 * IO dispatcher and then bridges the parser's callback into the coroutine. A failed download and a
 * null parse result become two different init errors, ConfigLoadFailed and ConfigParseFailed.
 */
package com.melrelix.playwiresdk.config

import android.content.Context
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.init.PWInitError
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the configuration file from the configuration server and parses it.
 */
internal class PWConfigLoader(
    private val serverUrl: String?,
    private val metadata: PWConfigFileMetadata,
    private val parser: PWConfigParserProtocol
) {
    companion object {
        /**
         * Chains the Ramp JSON parser into PWRampToPlatformAdapterConfigParser, and both get the
         * same metadata.
         */
        fun create(context: Context, metadata: PWConfigFileMetadata) = PWConfigLoader(
            PWConfigFileMetadata.serverUrl(context),
            metadata,
            PWRampToPlatformAdapterConfigParser(PWRampConfigJsonParser(), metadata)
        )
    }

    /**
     * @throws PWInitError.ConfigLoadFailed when the file can't be downloaded
     * @throws PWInitError.ConfigParseFailed when it is not a valid configuration
     */
    suspend fun loadConfig(): PWConfig {
        val data = withContext(Dispatchers.IO) { download() } ?: throw PWInitError.ConfigLoadFailed()
        // suspendCoroutine depends on the parser calling the handler exactly once, as its protocol
        // states; resuming a second time would throw.
        val config: PWConfig? = suspendCoroutine { continuation ->
            parser.parseConfig(data) { continuation.resume(it) }
        }
        return config ?: throw PWInitError.ConfigParseFailed()
    }

    private fun download(): String? {
        val base = serverUrl ?: return null
        return try {
            // trimEnd keeps the join to one slash: a base ending in "/" plus a path such as
            // "/git/repo/feature/key.json" gives a single slash between them.
            val connection = URL(base.trimEnd('/') + metadata.path).openConnection() as HttpURLConnection
            try {
                metadata.token?.let { connection.setRequestProperty("Authorization", "token $it") }
                // Any status other than 200 gives null, and the finally block still disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Connection, URL and read errors all become null, so loadConfig reports them as
            // ConfigLoadFailed.
            null
        }
    }
}
