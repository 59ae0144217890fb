package com.melrelix.playwiresdk.config

import android.content.Context
import android.content.pm.PackageManager

/**
 * Which configuration file to fetch, and from which backend.
 */
class PWConfigFileMetadata(
    val apiKey: String,
    val configRepo: String,
    val configBranch: String,
    val type: Backend,
    val ref: String?,
    val token: String?,
    val localFile: Boolean,
    val rampEnvironment: RampEnvironment
) {
    enum class Backend {
        Ramp,
        Git
    }

    enum class RampEnvironment {
        Production,
        Staging,
        Development
    }

    /**
     * The file's path on the configuration server.
     */
    internal val path: String
        get() = when (type) {
            Backend.Ramp -> "/${rampEnvironment.name.lowercase()}/$apiKey/$configRepo.json"
            Backend.Git -> "/git/$configRepo/${ref ?: configBranch}/$apiKey.json"
        }

    internal companion object {
        /**
         * The manifest meta-data that holds the configuration server's address.
         */
        const val SERVER_URL_KEY = "PWInitServerUrl"

        fun serverUrl(context: Context): String? = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(SERVER_URL_KEY)
    }
}
