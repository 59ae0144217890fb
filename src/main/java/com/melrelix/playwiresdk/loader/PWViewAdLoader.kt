/*
 * Loads an ad into one pre-created view per ad network, then shows only the view of the network
 * whose ad becomes the load result. createAdViews must run before loading, because
 * loadFromAdNetwork looks up the view in adViews and reports a load failure when none exists. Each
 * network gets an IntermediateListener. It completes the base loader's deferred on load or
 * failure, but queues click, expand, collapse, impression and paid events. finalizeAdLoad replays
 * the queue of the result's network, makes its view visible, then drops every listener before
 * handing the result to the base class.
 */
package com.melrelix.playwiresdk.loader

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWError
import kotlinx.coroutines.CompletableDeferred

internal class PWViewAdLoader(
    adUnit: PWAdUnit,
    adNetworkProvider: PWAdNetworkProviderInterface
) : PWAdLoader(adUnit, adNetworkProvider) {

    /**
     * Keyed by network type. Only networks whose createAdView returned a view appear here, so a
     * network can have no entry.
     */
    var adViews: Map<PWAdNetworkType, ViewGroup> = emptyMap()
        private set

    private val intermediateListeners = mutableMapOf<PWAdNetworkType, IntermediateListener>()

    fun createAdViews(context: Context): Map<PWAdNetworkType, ViewGroup> {
        adViews = this.allAdNetworks.mapNotNull { adNetwork ->
            adNetwork.createAdView(context, adUnit)?.also {
                hideAdViewIfNeeded(it)
            }?.let { adNetwork.type to it }
        }.toMap()

        return adViews
    }

    override fun loadFromAdNetwork(context: Context, adNetwork: PWAdNetwork, extras: Map<String, Any?>?) {
        val adView = adViews[adNetwork.type]
        if (adView != null) {
            // When more than one network has a view, each view is made invisible while the loads
            // compete, so nothing shows until finalizeAdLoad picks one.
            hideAdViewIfNeeded(adView)
            adNetwork.loadAdView(adView, extras)
        } else {
            adNetwork.listener?.onAdLoadFailed(PWError("Missing ad view."))
        }
    }

    private fun hideAdViewIfNeeded(adView: View) {
        if (adViews.size > 1) {
            adView.visibility = View.INVISIBLE
        }
    }

    override fun finalizeAdLoad(result: PWAd?) {
        val adNetworkType = result?.adNetworkType
        val adNetwork = allAdNetworks.find { it.type == adNetworkType }

        if (adNetworkType != null && adNetwork != null) {
            // Only the result's network replays its held events. The clear below drops every other
            // network's queued events without sending them.
            intermediateListeners[adNetworkType]?.firePendingEvents()

            adViews[adNetworkType]?.visibility = View.VISIBLE
        }

        intermediateListeners.clear()

        super.finalizeAdLoad(result)
    }

    fun destroyAdViews() {
        allAdNetworks.forEach { adNetwork ->
            adViews[adNetwork.type]?.let { adNetwork.destroyAdView(it) }
        }
    }

    override fun createAdNetworkListener(type: PWAdNetworkType, deferred: CompletableDeferred<PWAd?>): PWAdNetwork.AdListener {
        // Stored by type so finalizeAdLoad can find the winner's listener. A second call for the
        // same type replaces the earlier entry.
        return IntermediateListener(deferred).also { intermediateListeners[type] = it }
    }

    // Holds back a network's callbacks until its ad is chosen as the load result.
    private inner class IntermediateListener(val deferred: CompletableDeferred<PWAd?>): PWAdNetwork.AdListener {
        private val pendingEvents: MutableList<() -> Unit> = mutableListOf()

        fun firePendingEvents() {
            pendingEvents.forEach { event -> event() }
            pendingEvents.clear()
        }

        override fun onAdLoaded(ad: PWAd) {
            deferred.complete(ad)
        }
        override fun onAdLoadFailed(error: PWError) {
            // Completing with null is how a failed load for this network reaches the base loader.
            deferred.complete(null)
        }
        override fun onAdClicked() {
            // Replayed later through the loader's own listener, which is read only when the queued
            // event actually runs.
            pendingEvents.add { listener?.onAdClicked() }
        }
        override fun onAdExpanded() {
            pendingEvents.add { listener?.onAdExpanded() }
        }
        override fun onAdCollapsed() {
            pendingEvents.add { listener?.onAdCollapsed() }
        }
        override fun onAdImpression() {
            pendingEvents.add { listener?.onAdImpression() }
        }
        override fun onAdPaid(revenue: PWAdRevenue) {
            pendingEvents.add { listener?.onAdPaid(revenue) }
        }
    }
}
