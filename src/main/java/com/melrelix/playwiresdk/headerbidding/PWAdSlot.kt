/*
 * Collects bids for one ad unit from each server slot whose config and bidder both resolve. All
 * requests run concurrently on the main dispatcher, and each is bounded by its server's timeout.
 * Once every request has answered or timed out, the highest-priced bid is stored in bid and
 * completion runs. Each response is tracked in analytics and reported as a bidResponse event.
 */
package com.melrelix.playwiresdk.headerbidding

import android.content.Context
import com.melrelix.playwiresdk.PWNotifier
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.analytics.AdSlotAnalyticsManagerInterface
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs the header bidding of one ad request: each of the unit's server slots with a registered
 * bidder bids within its server's timeout, and the highest bid wins.
 */
internal class PWAdSlot(
    private val adUnitName: String,
    private val configProvider: PWAdConfigurationProviderInterface,
    private val analyticsManager: AdSlotAnalyticsManagerInterface?
) {
    var logContext: Map<String, Any>? = null

    /**
     * The winning bid once load has completed; null when nothing bid.
     */
    var bid: PWAdBid? = null
        private set

    /**
     * completion runs later on the main thread, never inside this call.
     */
    fun load(context: Context, adContents: List<PWAd>, completion: () -> Unit) {
        // Slots without a server config, or without a bidder for their server type, are dropped.
        // An unknown unit gives no requests, so completion still runs, with bid set to null.
        val requests = configProvider.adUnitAt(adUnitName)?.adUnitConfig.orEmpty().mapNotNull { adUnitConfig ->
            val serverConfig = configProvider.serverConfigAt(adUnitConfig.name) ?: return@mapNotNull null
            val bidder = configProvider.getBidderForServerType(serverConfig.type) ?: return@mapNotNull null
            Triple(bidder, serverConfig, adUnitConfig)
        }
        RallavelSDK.scope.launch(Dispatchers.Main) {
            val bids = requests.map { (bidder, serverConfig, adUnitConfig) ->
                async {
                    analyticsManager?.trackBidderAdLoadStart(serverConfig.type)
                    // The timeout defaults to 1000 ms. For example, a server timeout of 250 ends
                    // the wait after 250 ms, and that slot counts as no bid.
                    val bid = withTimeoutOrNull((serverConfig.timeout ?: DEFAULT_TIMEOUT_MS).toLong()) {
                        suspendCancellableCoroutine { continuation ->
                            bidder.requestBid(context, serverConfig, adUnitConfig, adContents) {
                                // A bidder that answers after the timeout finds the continuation
                                // cancelled, so its late bid is dropped and the continuation is
                                // never resumed twice.
                                if (continuation.isActive) continuation.resume(it)
                            }
                        }
                    }
                    analyticsManager?.trackBidderAdLoadEnd(serverConfig.type)
                    PWNotifier.notifyEvent(
                        "bidResponse", bid != null, logContext,
                        hashMapOf("server" to serverConfig.name, "price" to bid?.price)
                    )
                    bid
                }
            }.awaitAll()
            // On a tie, the first bid in slot order is kept: prices 1.2, 2.5, 2.5 pick the first
            // 2.5.
            bid = bids.filterNotNull().maxByOrNull { it.price }
            completion()
        }
    }

    private companion object {
        const val DEFAULT_TIMEOUT_MS = 1000
    }
}
