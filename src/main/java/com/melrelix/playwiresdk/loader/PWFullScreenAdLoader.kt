/*
 * Loads and shows full-screen ads across the base loader's ad networks, creating one ad object per
 * network type up front and reusing it on every load. Load results settle a deferred, while
 * display and click events are relayed to the loader's listener.
 */
package com.melrelix.playwiresdk.loader

import android.app.Activity
import android.content.Context
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWError
import kotlinx.coroutines.CompletableDeferred

class PWFullScreenAdLoader(adUnit: PWAdUnit, adNetworkProvider: PWAdNetworkProviderInterface) :
    PWAdLoader(adUnit, adNetworkProvider) {

  /**
   * associate keeps the last pair for each key, so if two networks share a type, only the later
   * network's ad remains.
   */
  val adContents: Map<PWAdNetworkType, PWAd?> =
      allAdNetworks.associate {
        Pair(it.type, it.createFullScreenAd(adUnit))
      }

  override fun loadFromAdNetwork(
      context: Context,
      adNetwork: PWAdNetwork,
      extras: Map<String, Any?>?
  ) {
    val ad = adContents[adNetwork.type]
    adNetwork.loadFullScreenAd(context, adUnit, ad, extras)
  }

  fun showAd(activity: Activity, ad: PWAd) {
    // Uses the first network whose type matches the ad; with no match the call does nothing.
    val adNetwork = allAdNetworks.firstOrNull { it.type == ad.adNetworkType }
    adNetwork?.showFullScreenAd(activity, ad)
  }

  override fun createAdNetworkListener(
      type: PWAdNetworkType,
      deferred: CompletableDeferred<PWAd?>
  ): PWAdNetwork.FullScreenAdListener =
      object : PWAdNetwork.FullScreenAdListener {
        // Read again on every event, so it reflects the current listener; when that listener is
        // not a full-screen listener, the full-screen events are dropped.
        private val fullScreenAdListener: PWAdNetwork.FullScreenAdListener?
          get() {
            return listener as? PWAdNetwork.FullScreenAdListener
          }

        // CompletableDeferred accepts only the first completion, so any later load callback for
        // the same deferred is ignored.
        override fun onAdLoaded(ad: PWAd) {
          deferred.complete(ad)
        }

        // A failure completes with null rather than an exception, so the awaiting code sees no ad
        // and this error goes no further.
        override fun onAdLoadFailed(error: PWError) {
          deferred.complete(null)
        }

        override fun onAdClicked() {
          listener?.onAdClicked()
        }

        override fun onAdExpanded() {
          listener?.onAdExpanded()
        }

        override fun onAdCollapsed() {
          listener?.onAdCollapsed()
        }

        override fun onAdImpression() {
          listener?.onAdImpression()
        }

        override fun onAdPaid(revenue: PWAdRevenue) {
          listener?.onAdPaid(revenue)
        }

        override fun onFullScreenAdShowed() {
          fullScreenAdListener?.onFullScreenAdShowed()
        }

        override fun onFullScreenAdShowFailed(error: PWError) {
          fullScreenAdListener?.onFullScreenAdShowFailed(error)
        }

        override fun onFullScreenAdDismissed() {
          fullScreenAdListener?.onFullScreenAdDismissed()
        }

        override fun onFullScreenAdRewarded(type: String, amount: Int) {
          fullScreenAdListener?.onFullScreenAdRewarded(type, amount)
        }
      }
}
