/*
 * Defines the contract each ad network backend fulfils: one-time setup, then creating, loading,
 * showing and destroying inline ad views and full-screen ads. Results come back through the
 * listener, and size changes through the size manager.
 */
package com.melrelix.playwiresdk.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView

interface PWAdNetwork {
    interface AdSizeManager {
        fun resizeAdView(widthDp: Int, heightDp: Int)
    }

    interface AdListener {
        fun onAdLoaded(ad: PWAd)
        fun onAdLoadFailed(error: PWError)
        fun onAdImpression()
        fun onAdClicked()
        fun onAdExpanded()
        fun onAdCollapsed()
        fun onAdPaid(revenue: PWAdRevenue)
    }

    /**
     * Adds show, reward and dismiss callbacks on top of the load and click callbacks inherited
     * from AdListener.
     */
    interface FullScreenAdListener : AdListener {
        fun onFullScreenAdShowed()
        fun onFullScreenAdShowFailed(error: PWError)
        fun onFullScreenAdRewarded(type: String, amount: Int)
        fun onFullScreenAdDismissed()

    }

    val type: PWAdNetworkType
    var sizeManager: AdSizeManager?
    var listener: AdListener?
    suspend fun initialize(context: Context, config: PWConfig)
    fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup?
    fun loadAdView(adView: ViewGroup, extras: Map<String, Any?>?)
    /**
     * Does nothing by default, so a network without native views need not override it.
     */
    fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit) = Unit
    /**
     * A null result can be handed on to loadFullScreenAd, whose ad parameter accepts null.
     */
    fun createFullScreenAd(adUnit: PWAdUnit): PWAd?
    fun loadFullScreenAd(context: Context, adUnit: PWAdUnit, ad: PWAd?, extras: Map<String, Any?>?)
    fun showFullScreenAd(activity: Activity, ad: PWAd)
    fun destroyAdView(adView: ViewGroup)
    fun destroyFullScreenAd(ad: PWAd)
}
