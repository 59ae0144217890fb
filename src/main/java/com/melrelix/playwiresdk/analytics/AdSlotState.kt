package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.ads.PWAdNetworkType

/**
 * What the analytics report about an ad slot; a null network means bidding.
 */
internal data class AdSlotState(
    val adUnitAlias: String,
    val adSize: PWAdSize,
    val adMode: PWAdMode,
    val adNetworkType: PWAdNetworkType?,
    val refreshCount: Int,
    val refreshIntervalSeconds: Int
)
