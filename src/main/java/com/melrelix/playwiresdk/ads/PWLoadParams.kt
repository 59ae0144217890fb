package com.melrelix.playwiresdk.ads

/**
 * Each unset field stays null, meaning no override; the with methods return this for chaining.
 */
class PWLoadParams {
    /**
     * Width is in dp.
     */
    internal var width: Int? = null
    internal var targeting: Map<String, String>? = null
    internal var deviceOrientation: Int? = null

    /**
     * Override targeting
     *
     * @param targeting: A Map of String keys and values to apply to an ad
     */
    fun withTargeting(targeting: Map<String, String>): PWLoadParams {
        this.targeting = targeting
        return this
    }

    /**
     * Apply explicit width to this ad.
     *
     * @param width: Width in dp
     */
    fun withWidth(width: Int): PWLoadParams {
        this.width = width
        return this
    }

    /**
     * Apply device orientation to this ad.
     *
     * @param orientation: The orientation to apply
     */
    fun withDeviceOrientation(orientation: Int): PWLoadParams {
        deviceOrientation = orientation
        return this
    }
}
