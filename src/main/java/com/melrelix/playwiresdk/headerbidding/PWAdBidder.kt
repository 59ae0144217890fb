package com.melrelix.playwiresdk.headerbidding

import android.content.Context
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdUnitConfig
import com.melrelix.playwiresdk.ads.PWAd

/**
 * An app-supplied header bidder, registered with
 * [com.melrelix.playwiresdk.RallavelSDK.setBidderClassForServerType] and created through its
 * no-argument constructor for each request.
 */
interface PWAdBidder {
    /**
     * Asks the server for a bid on the unit's slot; completion gets null for no bid. A bid that
     * comes after the server's timeout is ignored.
     */
    fun requestBid(
        context: Context,
        serverConfig: PWAdServerConfig,
        adUnitConfig: PWAdUnitConfig,
        adContents: List<PWAd>,
        completion: (PWAdBid?) -> Unit
    )
}
