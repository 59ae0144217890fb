/*
 * Adapts the AppLovin MAX SDK to the PWAdNetwork contract. It initializes the SDK, builds banner
 * views, native loaders and full-screen ads from a PWAdUnit, and relays MAX callbacks to the
 * shared listener property. Listeners are attached when a view or ad is created, and they read
 * `listener` each time a callback fires, so a listener swapped in later still receives events.
 * Full-screen ads come back as PWAd wrappers whose adObject holds the MAX object. Load, show and
 * destroy then branch on that object's runtime type, so an ad must come from createFullScreenAd
 * before it is loaded.
 */
package com.melrelix.playwiresdk_noncoppa

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetwork.AdListener
import com.melrelix.playwiresdk.ads.PWAdNetwork.AdSizeManager
import com.melrelix.playwiresdk.ads.PWAdNetwork.FullScreenAdListener
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWError
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PWAdNetwork_AppLovin : PWAdNetwork {

    override val type = PWAdNetworkType.APP_LOVIN

    override var listener: AdListener? = null

    override var sizeManager: AdSizeManager? = null

    /**
     * One instance serves every banner and full-screen ad. It forwards the MAX revenue value
     * unchanged and always labels the currency "USD".
     */
    private val maxAdRevenueListener = MaxAdRevenueListener { ad ->
        listener?.onAdPaid(PWAdRevenue(ad.networkName, ad.revenue, "USD"))
    }

    private val maxAdViewAdListener: MaxAdViewAdListener = object : MaxAdViewAdListener {
        override fun onAdExpanded(ad: MaxAd) {
            listener?.onAdExpanded()
        }

        override fun onAdCollapsed(ad: MaxAd) {
            listener?.onAdCollapsed()
        }

        // For banners, display failures, hidden events and displayed events are dropped.
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

        // The container is resized to the size MAX reports before any listener call. An impression
        // is reported right after the load, because onAdDisplayed is empty for banners.
        override fun onAdLoaded(ad: MaxAd) {
            sizeManager?.resizeAdView(ad.size.width, ad.size.height)
            listener?.onAdLoaded(PWAd(PWAdNetworkType.APP_LOVIN, ad, ad.revenue))
            listener?.onAdImpression()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            listener?.onAdLoadFailed(PWError(error.message))
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked()
        }

        override fun onAdHidden(ad: MaxAd) {}

        override fun onAdDisplayed(ad: MaxAd) {}
    }

    /**
     * This is null whenever the listener does not implement FullScreenAdListener. In that case
     * show, dismiss, reward and show-failure events are silently lost, while load, load-failure
     * and click events still reach `listener`.
     */
    private val fullScreenAdListener: FullScreenAdListener?
        get() = listener as? FullScreenAdListener

    /**
     * One instance is made per full-screen ad and holds the PWAd returned to the caller. It
     * implements both MAX interfaces so interstitial, app-open and rewarded ads can all accept it.
     */
    private inner class FullScreenListener(private val fullScreenAd: PWAd) : MaxRewardedAdListener, MaxAdListener {

        override fun onAdLoaded(ad: MaxAd) {
            // The wrapper is created with null revenue, so each load reports a copy that carries
            // the loaded ad's revenue.
            listener?.onAdLoaded(fullScreenAd.copy(revenue = ad.revenue))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            fullScreenAdListener?.onFullScreenAdShowed()
            fullScreenAdListener?.onAdImpression()
        }

        override fun onAdHidden(ad: MaxAd) {
            fullScreenAdListener?.onFullScreenAdDismissed()
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            listener?.onAdLoadFailed(PWError(error.message))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            fullScreenAdListener?.onFullScreenAdShowFailed(PWError(error.message))
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            fullScreenAdListener?.onFullScreenAdRewarded(reward.label, reward.amount)
        }
    }

    override suspend fun initialize(context: Context, config: PWConfig) {
        // A null or empty app id skips SDK initialization entirely and returns at once.
        val appKey = config.app.appLovinAppId.takeUnless { it.isNullOrEmpty() } ?: return

        val initConfig = AppLovinSdkInitializationConfiguration.builder(appKey)
            .setMediationProvider("max")
            .build()

        // Suspend until the AppLovin SDK reports that initialization has finished
        suspendCoroutine<Unit> { cont ->
            AppLovinSdk.getInstance(context).initialize(initConfig) { cont.resume(Unit) }
        }
    }

    override fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit) {
        // Only Native units are configured; every other mode leaves the view untouched.
        if (adUnit.mode != PWAdMode.Native) return

        // This works only as a guard against a null or empty id; the id is read again on the next
        // line.
        adUnit.appLovinUnitId.takeUnless { it.isNullOrEmpty() } ?: return
        val maxNativeAdLoader = MaxNativeAdLoader(adUnit.appLovinUnitId)

        nativeView.configureNativeImplementation(
            loader = AppLovinNativeLoader(maxNativeAdLoader),
            renderer = AppLovinNativeRenderer(maxNativeAdLoader)
        )

        // Native loads resolve only the AppLovin unit id, with no request or listener.
        nativeView.configureNativeLoad(
            adUnitIdProvider = { it.appLovinUnitId },
            requestProvider = { null },
            listenerProvider = { null }
        )
    }

    override fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup? {
        // Only Banner units get a view; any other mode returns null.
        if (adUnit.mode != PWAdMode.Banner) return null

        adUnit.appLovinUnitId ?: return null

        // Only the first size is considered. For example, a first size of 300x250 maps to MREC,
        // while a size with no matching MAX format yields no view.
        val size = adUnit.gadSizes?.firstOrNull() ?: return null
        val adFormat = size.getAdFormat() ?: return null

        val adView = MaxAdView(adUnit.appLovinUnitId, adFormat)
        adView.setListener(maxAdViewAdListener)
        adView.setRevenueListener(maxAdRevenueListener)
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        // With auto-refresh stopped, new banner content loads only when loadAdView is called.
        adView.stopAutoRefresh()

        if (adFormat == MaxAdFormat.BANNER) {
            // The force_banner parameter is set only for the standard banner format; leader and
            // MREC views do not get it.
            adView.setExtraParameter("force_banner", "true")
        }

        return adView
    }

    /**
     * The match needs exact width and height equality with a MAX format size: 320x50 gives BANNER,
     * 728x90 gives LEADER and 300x250 gives MREC.
     */
    private fun PWAdSize.getAdFormat(): MaxAdFormat? {
        return when (AppLovinSdkUtils.Size(width, height)) {
            MaxAdFormat.BANNER.size -> MaxAdFormat.BANNER
            MaxAdFormat.LEADER.size -> MaxAdFormat.LEADER
            MaxAdFormat.MREC.size -> MaxAdFormat.MREC
            else -> null
        }
    }

    /**
     * A view that is not a MaxAdView is ignored, and extras are not read.
     */
    override fun loadAdView(adView: ViewGroup, extras: Map<String, Any?>?) {
        (adView as? MaxAdView)?.loadAd()
    }

    override fun destroyAdView(adView: ViewGroup) {
        (adView as? MaxAdView)?.destroy()
    }

    override fun createFullScreenAd(adUnit: PWAdUnit): PWAd? {
        val appLovinUnitId = adUnit.appLovinUnitId ?: return null

        // Each branch attaches a fresh FullScreenListener and the shared revenue listener before
        // returning the wrapper. Modes with no branch, and units without an AppLovin id, return
        // null.
        return when (adUnit.mode) {
            PWAdMode.Interstitial -> {
                val maxInterstitialAd = MaxInterstitialAd(appLovinUnitId)
                val pwAd = PWAd(PWAdNetworkType.APP_LOVIN, maxInterstitialAd, null)
                maxInterstitialAd.setListener(createFullScreenAdListener(pwAd))
                maxInterstitialAd.setRevenueListener(maxAdRevenueListener)
                pwAd
            }

            PWAdMode.Rewarded, PWAdMode.RewardedInterstitial -> {
                // MAX can return the same rewarded instance for a repeated unit id. When it does,
                // this setListener call replaces the listener attached by the earlier wrapper.
                val rewardedAd = MaxRewardedAd.getInstance(appLovinUnitId)
                val pwAd = PWAd(PWAdNetworkType.APP_LOVIN, rewardedAd, null)
                rewardedAd.setListener(createFullScreenAdListener(pwAd))
                rewardedAd.setRevenueListener(maxAdRevenueListener)
                pwAd
            }

            PWAdMode.AppOpenAd -> {
                val maxAppOpenAd = MaxAppOpenAd(appLovinUnitId)
                val pwAd = PWAd(PWAdNetworkType.APP_LOVIN, maxAppOpenAd, null)
                maxAppOpenAd.setListener(createFullScreenAdListener(pwAd))
                maxAppOpenAd.setRevenueListener(maxAdRevenueListener)
                pwAd
            }

            else -> null
        }
    }

    override fun loadFullScreenAd(context: Context, adUnit: PWAdUnit, ad: PWAd?, extras: Map<String, Any?>?) {
        // A null ad, or an adObject of any other type, does nothing.
        when (val adObject = ad?.adObject) {
            is MaxInterstitialAd -> adObject.loadAd()
            is MaxRewardedAd -> adObject.loadAd()
            is MaxAppOpenAd -> adObject.loadAd()
        }
    }

    override fun showFullScreenAd(activity: Activity, ad: PWAd) {
        // App-open ads are shown without the activity, unlike the other two types.
        when (val adObject = ad.adObject) {
            is MaxInterstitialAd -> adObject.showAd(activity)
            is MaxRewardedAd -> adObject.showAd(activity)
            is MaxAppOpenAd -> adObject.showAd()
        }
    }

    override fun destroyFullScreenAd(ad: PWAd) {
        when (val adObject = ad.adObject) {
            is MaxInterstitialAd -> adObject.destroy()
            is MaxRewardedAd -> adObject.destroy()
            is MaxAppOpenAd -> adObject.destroy()
        }
    }

    /**
     * The return type is MaxRewardedAdListener, which extends MaxAdListener, so one listener type
     * fits all three setListener calls.
     */
    private fun createFullScreenAdListener(fullScreenAd: PWAd): MaxRewardedAdListener {
        return FullScreenListener(fullScreenAd)
    }
}
