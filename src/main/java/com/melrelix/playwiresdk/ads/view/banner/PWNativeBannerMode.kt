/*
 * Maps an ad size to a native-banner layout. Data-class equality means only exactly 320x50 or
 * 300x250 match; null or any other size gives null.
 */
package com.melrelix.playwiresdk.ads.view.banner

import com.melrelix.playwiresdk.PWAdSize

/**
 * The native-banner layouts: Small is 320x50, Medium 300x250.
 */
internal enum class PWNativeBannerMode {
    Small,
    Medium;

    companion object {
        fun forAdSize(adSize: PWAdSize?): PWNativeBannerMode? = when (adSize) {
            PWAdSize(320, 50) -> Small
            PWAdSize(300, 250) -> Medium
            else -> null
        }
    }
}
