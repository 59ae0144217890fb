/*
 * Records uptime timestamps for the stages of one ad request, tagged with its requestKey; the
 * logger turns pairs of them into durations with duration(). Each track call overwrites that
 * stage's earlier value, so a repeated stage keeps only its latest time.
 */
package com.melrelix.playwiresdk.analytics

import android.os.SystemClock
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.ads.PWAdNetworkType

/**
 * The timings of one ad request, in milliseconds of uptime.
 */
internal class AdUnitRequestTracker(
    val adSlotAlias: String,
    val adNetworkType: PWAdNetworkType?,
    val requestKey: RequestKey
) {
    var fullAdLoadStart: Long? = null
        private set
    var adNetworkAdLoadStart: Long? = null
        private set
    var adLoadEnd: Long? = null
        private set
    var impression: Long? = null
        private set
    /**
     * Keyed by bidder type; a bidder with a start but no end yields a null duration.
     */
    val bidderStarts = mutableMapOf<PWAdServerType, Long>()
    val bidderEnds = mutableMapOf<PWAdServerType, Long>()

    fun trackFullAdLoadStart() {
        // Uptime is used, so a change to the wall clock does not skew the durations.
        fullAdLoadStart = SystemClock.uptimeMillis()
    }

    fun trackBidderAdLoadStart(bidderType: PWAdServerType) {
        bidderStarts[bidderType] = SystemClock.uptimeMillis()
    }

    fun trackBidderAdLoadEnd(bidderType: PWAdServerType) {
        bidderEnds[bidderType] = SystemClock.uptimeMillis()
    }

    fun trackAdNetworkAdLoadStart() {
        adNetworkAdLoadStart = SystemClock.uptimeMillis()
    }

    /**
     * Ends both spans at once. With full start 1000, network start 1200 and end 1350, the logger
     * reports 350 and 150 ms.
     */
    fun trackAdNetworkAndFullAdLoadEnd() {
        adLoadEnd = SystemClock.uptimeMillis()
    }

    fun trackImpression() {
        impression = SystemClock.uptimeMillis()
    }

    /**
     * Milliseconds from start to end, or null while either is missing.
     */
    fun duration(start: Long?, end: Long?): Long? = if (start != null && end != null) end - start else null
}
