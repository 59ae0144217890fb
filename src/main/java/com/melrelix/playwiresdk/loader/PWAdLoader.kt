package com.melrelix.playwiresdk.loader

import android.content.Context
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWError
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Loads a unit from its networks: the one [PWAdNetworkType.forAdUnit] picks, or every available
 * network when the unit is set for bidding. Each load waits for all networks and reports one ad.
 */
abstract class PWAdLoader(
    protected val adUnit: PWAdUnit,
    adNetworkProvider: PWAdNetworkProviderInterface
) {
    internal val allAdNetworks: List<PWAdNetwork> = if (adUnit.bidding) {
        adNetworkProvider.getAvailableAdNetworks()
    } else {
        listOfNotNull(adNetworkProvider.getAdNetworkForType(PWAdNetworkType.forAdUnit(adUnit)))
    }

    val adNetworkTypes: List<PWAdNetworkType> = allAdNetworks.map { it.type }

    private var adListener: PWAdNetwork.AdListener? = null
    protected val listener: PWAdNetwork.AdListener?
        get() = adListener
    private var sizeManager: PWAdNetwork.AdSizeManager? = null

    fun setListener(listener: PWAdNetwork.AdListener) {
        adListener = listener
    }

    fun setSizeManager(sizeManager: PWAdNetwork.AdSizeManager) {
        this.sizeManager = sizeManager
    }

    /**
     * Starts every network's load; the result reaches the listener later on the main thread.
     */
    fun loadAd(context: Context, extras: Map<String, Any?>?) {
        val results = allAdNetworks.map { adNetwork ->
            CompletableDeferred<PWAd?>().also { deferred ->
                adNetwork.listener = createAdNetworkListener(adNetwork.type, deferred)
                adNetwork.sizeManager = sizeManager
                loadFromAdNetwork(context, adNetwork, extras)
            }
        }
        RallavelSDK.scope.launch(Dispatchers.Main) {
            finalizeAdLoad(chooseAd(results.awaitAll()))
        }
    }

    internal abstract fun loadFromAdNetwork(context: Context, adNetwork: PWAdNetwork, extras: Map<String, Any?>?)

    internal abstract fun createAdNetworkListener(
        type: PWAdNetworkType,
        deferred: CompletableDeferred<PWAd?>
    ): PWAdNetwork.AdListener

    /**
     * Hands the winner's later events straight to the listener and reports the load result.
     */
    internal open fun finalizeAdLoad(result: PWAd?) {
        if (result == null) {
            listener?.onAdLoadFailed(PWError("No ad network loaded an ad."))
            return
        }
        allAdNetworks.firstOrNull { it.type == result.adNetworkType }?.listener = listener
        listener?.onAdLoaded(result)
    }

    internal companion object {
        /**
         * The highest revenue among the ads that report one, else the first ad that loaded.
         */
        fun chooseAd(results: List<PWAd?>): PWAd? {
            val loaded = results.filterNotNull()
            return loaded.filter { it.revenue != null }.maxByOrNull { it.revenue!! } ?: loaded.firstOrNull()
        }
    }
}
