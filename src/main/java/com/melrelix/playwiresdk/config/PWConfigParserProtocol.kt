package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWConfig

interface PWConfigParserProtocol {
    /**
     * Calls handler once, with null when data is not a valid configuration.
     */
    fun parseConfig(data: String, handler: (PWConfig?) -> Unit)
}

interface PWRampConfigParserProtocol {
    /**
     * Calls handler once, with null when data is not a valid configuration.
     */
    fun parseConfig(data: String, handler: (PWRampConfig?) -> Unit)
}
