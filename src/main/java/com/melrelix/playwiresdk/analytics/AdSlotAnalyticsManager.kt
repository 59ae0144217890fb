/*
 * Records timing analytics for one ad slot's requests and sends them to the shared
 * RampAnalyticsLogger. A full load start creates a tracker with a new request key. Bidder and
 * ad-network calls act only while that tracker exists. Load end logs the response and timings. The
 * impression logs once more and then clears the tracker.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.analytics.ramp.RampAnalyticsLogger

internal class AdSlotAnalyticsManager(
    private val requestKeyProvider: RequestKeyProvider? = RallavelSDK.sessionManager,
    private var adSlotState: AdSlotState
) : AdSlotAnalyticsManagerInterface {

    private var requestTracker: AdUnitRequestTracker? = null

    private val analyticsLogger: RampAnalyticsLogger
        get() = RampAnalyticsLogger.shared

    override fun trackRefresh() {
        // The state is replaced by a copy, so later logs carry the new count, for example 2
        // becomes 3.
        adSlotState = adSlotState.copy(refreshCount = adSlotState.refreshCount.inc())
    }

    override fun trackFullAdLoadStart() {
        // Without a provider no tracker is made, so every later tracking call does nothing.
        val provider = this.requestKeyProvider ?: return
        val tracker = AdUnitRequestTracker(
            adSlotAlias = adSlotState.adUnitAlias,
            adNetworkType = adSlotState.adNetworkType,
            requestKey = provider.newRequestKey()
        )
        tracker.trackFullAdLoadStart()
        // This overwrites any earlier tracker without logging it.
        this.requestTracker = tracker
        analyticsLogger.logAdRequest(tracker.requestKey, adSlotState)
    }

    override fun trackBidderAdLoadStart(bidderType: PWAdServerType) {
        this.requestTracker?.trackBidderAdLoadStart(bidderType)
    }

    override fun trackBidderAdLoadEnd(bidderType: PWAdServerType) {
        this.requestTracker?.trackBidderAdLoadEnd(bidderType)
    }

    override fun trackAdNetworkAdLoadStart() {
        this.requestTracker?.trackAdNetworkAdLoadStart()
    }

    override fun trackAdNetworkAndFullAdLoadEnd(success: Boolean) {
        // The tracker is kept after load end, so the impression logs under the same request key.
        val tracker =  this.requestTracker ?: return
        tracker.trackAdNetworkAndFullAdLoadEnd()
        analyticsLogger.logAdResponse(tracker.requestKey, adSlotState, success)
        analyticsLogger.logAdNetworkAndFullAdLoad(tracker)
    }

    override fun trackAdLoadToImpression(revenue: Double) {
        val tracker = this.requestTracker ?: return
        tracker.trackImpression()
        analyticsLogger.logAdImpression(tracker.requestKey, adSlotState, revenue)
        analyticsLogger.logFullAdLoadToImpression(tracker)
        // Clearing means a second impression for this request is not logged.
        this.requestTracker = null
    }
}
