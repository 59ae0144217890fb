/*
 * Timing events for one slot's load: refresh, starts, bidder ends, load end with result,
 * impression revenue.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.PWAdServerType

internal interface AdSlotAnalyticsManagerInterface {
    fun trackRefresh()
    fun trackFullAdLoadStart()
    fun trackBidderAdLoadStart(bidderType: PWAdServerType)
    fun trackBidderAdLoadEnd(bidderType: PWAdServerType)
    fun trackAdNetworkAdLoadStart()
    fun trackAdNetworkAndFullAdLoadEnd(loadSuccessful: Boolean)
    fun trackAdLoadToImpression(revenue: Double)
}
