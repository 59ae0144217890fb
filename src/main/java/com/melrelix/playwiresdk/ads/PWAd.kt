package com.melrelix.playwiresdk.ads

/**
 * A network's ad object; revenue is set where the network reports it at load.
 */
data class PWAd(
    val adNetworkType: PWAdNetworkType,
    val adObject: Any?,
    val revenue: Double?
)
