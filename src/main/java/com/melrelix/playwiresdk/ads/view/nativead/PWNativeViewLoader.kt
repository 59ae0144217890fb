/*
 * Builds a Google Ad Manager native ad load from the caller's ad unit id and request, and starts
 * video muted when the SDK is muted. Each loaded native ad gets a paid-event listener that reports
 * revenue, and is then passed to the caller's callback. load must be called first; destroy drops
 * the loader that load kept.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.getRevenue

/**
 * Google-specific implementation of [PWNativeViewLoaderInterface].
 *
 * Builds an `AdLoader` with `setOnPaidEventListener` for revenue capture,
 * runs `loadAd()`, and delivers the raw `NativeAd` object to the callback.
 */
internal class PWNativeViewLoader : PWNativeViewLoaderInterface {

    /**
     * Kept from load until destroy; each load replaces it.
     */
    private var adLoader: AdLoader? = null

    override fun load(
        context: Context,
        adUnitId: String,
        request: Any?,
        listener: Any?,
        onPaid: ((PWAdRevenue) -> Unit)?,
        onFailed: ((String) -> Unit)?,
        loadCallback: (Any) -> Unit
    ) {
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(RallavelSDK.isMuted)
            .build()

        val nativeAdOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        // The request must be an AdManagerAdRequest. Otherwise onFailed gets its class name, or
        // "null", and no load starts.
        val gamRequest = request as? AdManagerAdRequest
            ?: run { onFailed?.invoke("PWNativeViewLoader expected AdManagerAdRequest but got ${request?.javaClass?.name ?: "null"}"); return }

        // A listener that is not an AdListener, null included, is replaced by an empty one.
        val adListener = (listener as? AdListener) ?: object : AdListener() {}

        adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { nativeAd ->
                nativeAd.setOnPaidEventListener { adValue ->
                    val adapterResponseInfo = nativeAd.responseInfo?.loadedAdapterResponseInfo
                    // Revenue is reported only when the response names the adapter that served the
                    // ad and an onPaid callback was given; otherwise the paid event is dropped.
                    if (adapterResponseInfo != null && onPaid != null) {
                        onPaid(PWAdRevenue(
                            network      = adapterResponseInfo.adSourceName,
                            value        = adValue.getRevenue(),
                            currency     = adValue.currencyCode
                        ))
                    }
                }
                // The paid listener is attached before this, so the ad handed on already reports
                // revenue.
                loadCallback(nativeAd)
            }
            .withAdListener(adListener)
            .withNativeAdOptions(nativeAdOptions)
            .build()

        adLoader?.loadAd(gamRequest)
    }

    /**
     * Only clears the held loader reference; the callbacks passed to load are not touched.
     */
    override fun destroy() {
        adLoader = null
    }
}
