/*
 * Adapts the Google Mobile Ads (Ad Manager) SDK to the PWAdNetwork interface. It initializes the
 * SDK, creates and loads banner views, loads and shows four full-screen formats, and sets up
 * native views. Results reach the caller through the shared listener, which is read when each
 * callback fires, as PWAd objects that wrap the SDK object. Full-screen ads get one shared content
 * callback at load and a fresh paid-event listener at show; banners attach theirs after each load.
 * Each paid listener starts a five-second coroutine wait that ends in exactly one
 * listener.onAdPaid call, with real revenue or with an empty zero value.
 */
package com.melrelix.playwiresdk

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWError
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionResult
import com.melrelix.playwiresdk.ads.preconditions.GamIdMatchAdPrecondition
import com.melrelix.playwiresdk.ads.view.nativead.GoogleNativeRenderer
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewLoader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * GAM implementation of [PWAdNetwork].
 */
internal class PWAdNetwork_GAM : PWAdNetwork {
    /**
     * Tags every PWAd produced by the full-screen load callbacks.
     */
    override val type = PWAdNetworkType.GAM

    /**
     * Read at callback time rather than captured, so swapping it redirects events already in
     * flight; while it is null, every event is dropped.
     */
    override var listener: PWAdNetwork.AdListener? = null
    /**
     * Receives the width and height of the size the SDK picked for a banner, after each banner
     * load.
     */
    override var sizeManager: PWAdNetwork.AdSizeManager? = null

    /**
     * Awaiting this returns only after the SDK's completion listener fires, or at once when the
     * ad-unit precondition fails, in which case MobileAds.initialize is never called.
     */
    override suspend fun initialize(context: Context, config: PWConfig) {
        val precondition = GamIdMatchAdPrecondition(context, config).check(Unit)
        if (precondition is AdPreconditionResult.Failure) {
            // Reports the precondition failure details under the gamInit event name instead of
            // throwing.
            PWNotifier.notifyEvent("gamInit", true, null, precondition.details)
            return
        }

        // Suspends until the Mobile Ads SDK reports that initialization is complete
        suspendCoroutine { continuation ->
            MobileAds.initialize(context, OnInitializationCompleteListener {
                continuation.resume(Unit)
            })
        }
    }

    /**
     * Creates a GAM banner view for the ad unit, or null if it has no valid banner sizes.
     */
    override fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup? {
        // Null when the unit is not a banner or has no usable sizes, so the caller gets no view at
        // all.
        val sizes = getValidAdSizes(adUnit) ?: return null

        return AdManagerAdView(context).apply {
            adUnitId = adUnit.gadUnitId
            // The listener keeps only a weak reference to this view.
            adListener = createGAMAdListener(this)
            // All configured sizes are offered so the SDK can choose among them; the chosen one is
            // read back in onAdLoaded.
            setAdSizes(*sizes.toTypedArray())
        }
    }

    /**
     * @return List of AdSizes if successful
     */
    private fun getValidAdSizes(adUnit: PWAdUnit): List<AdSize>? {
        // For example, an Interstitial unit returns null here even if gadSizes is set.
        if (adUnit.mode != PWAdMode.Banner) return null

        // A null size list yields null; otherwise each width and height pair becomes one AdSize.
        val gamSizes = adUnit.gadSizes?.map {
            AdSize(it.width, it.height)
        } ?: return null

        if (gamSizes.isEmpty()) return null

        return gamSizes
    }

    override fun loadAdView(adView: ViewGroup, extras: Map<String, Any?>?) {
        // Views from other networks are ignored silently, with no load and no callback.
        if (adView !is BaseAdView) return
        // A caller can pass a prepared builder under this key; a missing key or a value of another
        // type falls back to an empty request.
        val builder = extras?.get("GAMAdRequestBuilder") as? AdManagerAdRequest.Builder
        val adRequest = (builder ?: AdManagerAdRequest.Builder())
            .build()
        adView.loadAd(adRequest)
    }

    override fun destroyAdView(adView: ViewGroup) {
        // Only SDK views are destroyed; any other view is left untouched.
        if (adView !is BaseAdView) return
        adView.destroy()
    }

    /**
     * Full-screen ad objects come only from the asynchronous loads, which hand them to
     * listener.onAdLoaded.
     */
    override fun createFullScreenAd(adUnit: PWAdUnit): PWAd? {
        return null
    }

    override fun loadFullScreenAd(context: Context, adUnit: PWAdUnit, ad: PWAd?, extras: Map<String, Any?>?) {
        val builder = extras?.get("GAMAdRequestBuilder") as? AdManagerAdRequest.Builder
        val adRequest = (builder ?: AdManagerAdRequest.Builder())
            .build()
        // Each mode goes to its own SDK loader; modes not listed here start no load and produce no
        // callback.
        when (adUnit.mode) {
            PWAdMode.Interstitial -> {
                loadInterstitialAd(context, adUnit.gadUnitId, adRequest)
            }

            PWAdMode.Rewarded -> {
                loadRewardedAd(context, adUnit.gadUnitId, adRequest)
            }

            PWAdMode.RewardedInterstitial -> {
                loadRewardedInterstitialAd(context, adUnit.gadUnitId, adRequest)
            }

            PWAdMode.AppOpenAd -> {
                loadAppOpenAd(context, adUnit.gadUnitId, adRequest)
            }

            else -> {}
        }
    }

    /**
     * The reward listener looks up the full-screen listener at reward time, so a listener lacking
     * that interface gets no reward event.
     */
    override fun showFullScreenAd(activity: Activity, ad: PWAd) {
        val userEarnedRewardListener = OnUserEarnedRewardListener { rewardItem ->
            (listener as? PWAdNetwork.FullScreenAdListener)?.onFullScreenAdRewarded(rewardItem.type, rewardItem.amount)
        }
        // Interstitial and app-open ads carry no reward, so only the rewarded types get the reward
        // listener; any other adObject is not shown. The paid event follows the impression, so its
        // wait starts here and not at load, however long a loaded ad waits to be shown.
        when (val adObject = ad.adObject) {
            is AdManagerInterstitialAd -> {
                adObject.onPaidEventListener = gamPaidEventListener(adObject.responseInfo)
                adObject.show(activity)
            }

            is RewardedAd -> {
                adObject.onPaidEventListener = gamPaidEventListener(adObject.responseInfo)
                adObject.show(activity, userEarnedRewardListener)
            }

            is RewardedInterstitialAd -> {
                adObject.onPaidEventListener = gamPaidEventListener(adObject.responseInfo)
                adObject.show(activity, userEarnedRewardListener)
            }

            is AppOpenAd -> {
                adObject.onPaidEventListener = gamPaidEventListener(adObject.responseInfo)
                adObject.show(activity)
            }
        }
    }

    /**
     * Does nothing; the wrapped SDK object is left as it is.
     */
    override fun destroyFullScreenAd(ad: PWAd) {
    }

    private fun loadInterstitialAd(context: Context, adUnitId: String, adRequest: AdManagerAdRequest) {
        AdManagerInterstitialAd.load(context, adUnitId, adRequest, object : AdManagerInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                // Callbacks are attached before the ad is handed out, so show and dismiss events
                // that follow are routed; the paid-event listener is attached when it is shown.
                ad.fullScreenContentCallback = gamFullScreenContentCallback
                listener?.onAdLoaded(PWAd(type, ad, null))
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Only the error message is passed on; the SDK error code is dropped.
                listener?.onAdLoadFailed(PWError(adError.message))
            }
        })
    }

    private fun loadRewardedAd(context: Context, adUnitId: String, adRequest: AdManagerAdRequest) {
        RewardedAd.load(context, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                ad.fullScreenContentCallback = gamFullScreenContentCallback
                listener?.onAdLoaded(PWAd(type, ad, null))
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                listener?.onAdLoadFailed(PWError(adError.message))
            }
        })
    }

    private fun loadRewardedInterstitialAd(context: Context, adUnitId: String, adRequest: AdManagerAdRequest) {
        RewardedInterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    ad.fullScreenContentCallback = gamFullScreenContentCallback
                    listener?.onAdLoaded(PWAd(type, ad, null))
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    listener?.onAdLoadFailed(PWError(adError.message))
                }
            }
        )
    }

    private fun loadAppOpenAd(context: Context, adUnitId: String, adRequest: AdManagerAdRequest) {
        AppOpenAd.load(
            context,
            adUnitId,
            adRequest,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    ad.fullScreenContentCallback = gamFullScreenContentCallback
                    listener?.onAdLoaded(PWAd(type, ad, null))
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    listener?.onAdLoadFailed(PWError(adError.message))
                }
            }
        )
    }

    /**
     * The weak reference keeps the listener from holding the banner alive; once the view is
     * collected, a late load result is ignored and not reported.
     */
    private fun createGAMAdListener(adView: AdManagerAdView): AdListener {
        val weakRef = WeakReference(adView)
        return object : AdListener() {
            override fun onAdLoaded() {
                val view = weakRef.get()
                    ?: return
                // A null size skips resizing, but the load is still reported.
                val size = view.adSize
                if (size != null) {
                    sizeManager?.resizeAdView(size.width, size.height)
                }

                listener?.onAdLoaded(PWAd(PWAdNetworkType.GAM, view, null))
                // Set after each banner load, so every load of the view starts its own five-second
                // paid-event wait.
                view.onPaidEventListener = gamPaidEventListener(view.responseInfo)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener?.onAdLoadFailed(PWError(error.message))
            }

            override fun onAdOpened() {
                // An opened banner overlay is reported as expanded and its closing as collapsed.
                listener?.onAdExpanded()
            }

            override fun onAdClosed() {
                listener?.onAdCollapsed()
            }

            override fun onAdImpression() {
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }
        }
    }

    /**
     * One instance serves every full-screen ad and keeps no per-ad state, so events from any ad go
     * to the current listener.
     */
    private val gamFullScreenContentCallback = object : FullScreenContentCallback() {
        private fun getFullScreenAdListener(): PWAdNetwork.FullScreenAdListener? {
            // Null when the listener lacks the full-screen interface; then show, failure and
            // dismiss events are dropped, while clicks and impressions still reach the base
            // listener.
            return listener as? PWAdNetwork.FullScreenAdListener
        }

        override fun onAdClicked() {
            listener?.onAdClicked()
        }

        override fun onAdShowedFullScreenContent() {
            getFullScreenAdListener()?.onFullScreenAdShowed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            getFullScreenAdListener()?.onFullScreenAdShowFailed(PWError(adError.message))
        }

        override fun onAdDismissedFullScreenContent() {
            getFullScreenAdListener()?.onFullScreenAdDismissed()
        }

        override fun onAdImpression() {
            listener?.onAdImpression()
        }
    }

    /**
     * Starts one ad's paid-event wait and returns the listener that completes it. Each ad has its
     * own deferred, so overlapping waits neither take nor clear each other's value; a second
     * completion of the same deferred is ignored.
     */
    private fun gamPaidEventListener(responseInfo: ResponseInfo?): OnPaidEventListener {
        // The deferred is created and its wait launched before the listener exists, so the five
        // seconds run from this call.
        val paidEventDeferred = CompletableDeferred<AdValue>()
        launchAdPaidTimeout(responseInfo, paidEventDeferred)
        return OnPaidEventListener { adValue ->
            paidEventDeferred.complete(adValue)
        }
    }

    /**
     * The native view is given the Google loader and renderer, plus functions that supply the unit
     * id, request and listener for each native load.
     */
    override fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit) {
        nativeView.configureNativeImplementation(
            PWNativeViewLoader(),
            GoogleNativeRenderer()
        )

        nativeView.configureNativeLoad(
            { it.gadUnitId },
            { nativeView.buildGAMRequest(it) },
            { nativeView.buildGAMListener() },
        )
    }

    /**
     * Runs on the main dispatcher in the SDK-wide scope, so the report is delivered on the main
     * thread even though the wait suspends.
     */
    private fun launchAdPaidTimeout(
        responseInfo: ResponseInfo?,
        paidEventDeferred: CompletableDeferred<AdValue>
    ) = RallavelSDK.scope.launch(Dispatchers.Main) {
        // If the paid event arrives after one second, adValue holds it; if none arrives within
        // 5000 ms, adValue is null.
        val adValue = withTimeoutOrNull(5000) {
            paidEventDeferred.await()
        }
        // Taken from the response info captured when the listener was made, not from the ad at
        // report time.
        val adapterInfo = responseInfo?.loadedAdapterResponseInfo
        if (adapterInfo != null && adValue != null) {
            listener?.onAdPaid(
                PWAdRevenue(
                    adapterInfo.adSourceName,
                    adValue.getRevenue(),
                    adValue.currencyCode,
                )
            )
        } else {
            // An empty source and currency with zero revenue is reported when the event timed out
            // or the adapter info is missing, so every wait ends in one onAdPaid call.
            listener?.onAdPaid(PWAdRevenue("", 0.0, ""))
        }
    }
}
