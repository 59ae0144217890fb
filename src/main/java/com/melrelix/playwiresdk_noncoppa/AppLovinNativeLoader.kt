/*
 * Adapts an AppLovin MAX native ad loader to the SDK's native loader interface, and registers
 * itself as both the native-ad listener and the revenue listener when constructed. load stores the
 * callbacks and starts a MAX load, and the MAX callbacks then route back through the stored
 * lambdas. The load, failure and paid callbacks fire once and are then cleared. onClick and
 * onImpression stay set and may fire repeatedly.
 */
package com.melrelix.playwiresdk_noncoppa

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewLoaderInterface

internal class AppLovinNativeLoader(private val maxNativeAdLoader: MaxNativeAdLoader) :
    MaxNativeAdListener(), PWNativeViewLoaderInterface, MaxAdRevenueListener {

    private var loadCallback: ((Any) -> Unit)? = null
    private var onFailed: ((String) -> Unit)? = null
    override var onImpression: (() -> Unit)? = null
    private var onPaid: ((PWAdRevenue) -> Unit)? = null
    override var onClick: (() -> Unit)? = null
    private var currentNativeAd: MaxAd? = null

    init {
        maxNativeAdLoader.setNativeAdListener(this)
        maxNativeAdLoader.setRevenueListener(this)
    }

    override fun load(
        context: Context,
        adUnitId: String,
        request: Any?,
        listener: Any?,
        onPaid: ((PWAdRevenue) -> Unit)?,
        onFailed: ((String) -> Unit)?,
        loadCallback: (Any) -> Unit
    ) {

        this.loadCallback = loadCallback
        this.onFailed = onFailed
        this.onPaid = onPaid

        maxNativeAdLoader.loadAd()
    }

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        // The previous ad is destroyed before the new one is stored, so at most one MaxAd is held
        // at a time.
        currentNativeAd?.let { maxNativeAdLoader.destroy(it) }
        currentNativeAd = ad

        loadCallback?.invoke(ad)
        loadCallback = null
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        onFailed?.invoke(error.message)
        onFailed = null
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        onClick?.invoke()
    }

    override fun destroy() {
        maxNativeAdLoader.destroy(currentNativeAd)
        maxNativeAdLoader.destroy()
        currentNativeAd = null
        loadCallback = null
        onFailed = null
        onPaid = null
    }

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // An impression is reported on every revenue event. onPaid runs only once per load because
        // it is cleared right after, and the revenue is labelled as USD.
        onImpression?.invoke()
        onPaid?.invoke(PWAdRevenue(maxAd.networkName, maxAd.revenue, "USD"))
        onPaid = null
    }
}
