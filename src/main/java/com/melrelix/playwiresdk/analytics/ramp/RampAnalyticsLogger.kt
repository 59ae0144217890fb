/*
 * Builds one JSON object per analytics event and passes it to the shared network client. Each
 * event carries the base parameters, then its own fields, then event, requestKey and timestamp.
 * Base parameters are read when the event is logged, so events logged before configureBaseParams
 * lack the user, key and package fields.
 */
package com.melrelix.playwiresdk.analytics.ramp

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.melrelix.playwiresdk.PWNotifier
import com.melrelix.playwiresdk.analytics.AdSlotState
import com.melrelix.playwiresdk.analytics.AdUnitRequestTracker
import com.melrelix.playwiresdk.analytics.RequestKey
import com.melrelix.playwiresdk.config.PWConfigFileMetadata
import org.json.JSONObject

/**
 * Builds the analytics events and hands them to [RampAnalyticsNetworkClient].
 */
internal class RampAnalyticsLogger {
    companion object {
        /**
         * A single shared instance, so every caller adds to the same base parameters.
         */
        val shared = RampAnalyticsLogger()
    }

    private val client = RampAnalyticsNetworkClient.shared

    /**
     * Mutable and read on every log, so a change affects only the events logged after it.
     */
    private val baseParams = mutableMapOf<String, Any>("platform" to "android")

    fun configureBaseParams(applicationContext: Context, userId: String, accountApiKey: String, packageName: String) {
        // Read from the manifest meta-data and null when that entry is absent. The client needs
        // this address to resolve relative analytics urls.
        client.serverUrl = PWConfigFileMetadata.serverUrl(applicationContext)
        baseParams["userId"] = userId
        baseParams["accountApiKey"] = accountApiKey
        baseParams["packageName"] = packageName
        baseParams["osVersion"] = Build.VERSION.SDK_INT
    }

    fun updateScreenOrientation(orientation: Int) {
        // Any value other than landscape, including undefined, is reported as portrait.
        baseParams["orientation"] =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
    }

    fun logConfigRequest(requestKey: RequestKey) {
        log("configRequest", requestKey)
    }

    fun logConfigResponse(requestKey: RequestKey, success: Boolean) {
        log("configResponse", requestKey, mapOf("success" to success))
    }

    fun logAdRequest(requestKey: RequestKey, adSlotState: AdSlotState) {
        log("adRequest", requestKey, slotParams(adSlotState))
    }

    fun logAdResponse(requestKey: RequestKey, adSlotState: AdSlotState, success: Boolean) {
        // Adding a pair to the map returns a new map; the slot parameters stay unchanged.
        log("adResponse", requestKey, slotParams(adSlotState) + ("success" to success))
    }

    fun logAdImpression(requestKey: RequestKey, adSlotState: AdSlotState, revenue: Double) {
        log("adImpression", requestKey, slotParams(adSlotState) + ("revenue" to revenue))
    }

    /**
     * The whole load's duration, the network's share of it and each bidder's.
     */
    fun logAdNetworkAndFullAdLoad(tracker: AdUnitRequestTracker) {
        // Lists only the bidders that recorded a start, keyed by enum name, for example Amazon; a
        // bidder with no end gets a null duration.
        val bidders = tracker.bidderStarts.keys.associate {
            it.name to tracker.duration(tracker.bidderStarts[it], tracker.bidderEnds[it])
        }
        log(
            "adLoadDuration", tracker.requestKey, mapOf(
                "adUnitAlias" to tracker.adSlotAlias,
                "fullAdLoadMs" to tracker.duration(tracker.fullAdLoadStart, tracker.adLoadEnd),
                "adNetworkLoadMs" to tracker.duration(tracker.adNetworkAdLoadStart, tracker.adLoadEnd),
                "bidderLoadMs" to JSONObject(bidders)
            )
        )
    }

    fun logFullAdLoadToImpression(tracker: AdUnitRequestTracker) {
        log(
            "adLoadToImpression", tracker.requestKey, mapOf(
                "adUnitAlias" to tracker.adSlotAlias,
                "durationMs" to tracker.duration(tracker.fullAdLoadStart, tracker.impression)
            )
        )
    }

    /**
     * adSize is written as a string such as "320x50", and a null network is reported as "bidding".
     */
    private fun slotParams(state: AdSlotState): Map<String, Any?> = mapOf(
        "adUnitAlias" to state.adUnitAlias,
        "adSize" to "${state.adSize.width}x${state.adSize.height}",
        "adMode" to state.adMode.name,
        "adNetwork" to (state.adNetworkType?.serverName ?: "bidding"),
        "refreshCount" to state.refreshCount,
        "refreshIntervalSeconds" to state.refreshIntervalSeconds
    )

    private fun log(event: String, requestKey: RequestKey, params: Map<String, Any?> = emptyMap()) {
        val json = JSONObject()
        // Base parameters go in first, so an event field with the same key replaces the base
        // value.
        baseParams.forEach { (key, value) -> json.put(key, value) }
        // org.json's put removes a key when given null, so JSONObject.NULL is used to keep the key
        // with a null value.
        params.forEach { (key, value) -> json.put(key, value ?: JSONObject.NULL) }
        // Written last, so these three keys override any same-named base or event field.
        json.put("event", event)
        json.put("requestKey", requestKey.value)
        json.put("timestamp", PWNotifier.timestamp())
        client.send(json)
    }
}
