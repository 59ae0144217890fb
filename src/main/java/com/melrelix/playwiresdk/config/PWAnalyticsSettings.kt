package com.melrelix.playwiresdk.config

/**
 * Where analytics events go. A url without a scheme is a path on the configuration server.
 */
class PWAnalyticsSettings(
    val enabled: Boolean,
    val url: String
) {
    companion object {
        /**
         * The defaults: enabled, posting to the configuration server's analytics path.
         */
        val auto = PWAnalyticsSettings(enabled = true, url = "/analytics")
    }
}
