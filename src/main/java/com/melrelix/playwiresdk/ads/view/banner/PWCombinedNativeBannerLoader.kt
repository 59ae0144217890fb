/*
 * Builds one Google Mobile Ads AdLoader that can deliver either a native ad or an Ad Manager
 * banner for the same unit and request. Whichever arrives is reported through the callback as a
 * Response. The unit's gadSizes supply the banner sizes, and the first of them picks the native
 * layout and the size reported for a native ad. Both branches attach a paid-event listener that
 * turns the AdValue into a PWAdRevenue tagged with the serving adapter's source name. Native video
 * start muting follows RallavelSDK.isMuted, and the supplied AdListener is attached to the loader.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.content.Context
import android.view.LayoutInflater
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.getRevenue
import com.melrelix.playwiresdk.ads.PWAdRevenue

internal class PWCombinedNativeBannerLoader : PWCombinedNativeBannerLoaderInterface {
    override fun load(
        context: Context,
        adUnit: PWAdUnit,
        listener: AdListener,
        request: AdManagerAdRequest,
        onRevenuePaid: (PWAdRevenue) -> Unit,
        callback: (PWCombinedNativeBannerLoaderInterface.Response) -> Unit
    ) {
        // If gadSizes is null the array is empty. The banner branch then gets no sizes, the native
        // response has a null adSize, and createAdView falls back to a bare NativeAdView.
        val adSizes = (adUnit.gadSizes ?: emptyArray())
            .map { AdSize(it.width, it.height) }
            .toTypedArray()

        val videoOptions =
            VideoOptions.Builder()
                .setStartMuted(RallavelSDK.isMuted)
                .build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions)
            .build()
        AdLoader.Builder(context, adUnit.gadUnitId)
            .withNativeAdOptions(adOptions).forNativeAd {
                // Native branch: the layout is chosen from the first size, and the paid listener
                // is attached. The helper then fills the view from the ad before the callback sees
                // it.
                val adView = createAdView(
                    context = context,
                    availableAdSizes = adSizes
                )
                it.setOnPaidEventListener(
                    buildNativePaidListener(
                        it,
                        onRevenuePaid
                    )
                )
                PWNativeBannerViewHelper.configureView(
                    adView = adView,
                    nativeAd = it
                )
                // The native adSize is the first requested size, not a measured one.
                callback(
                    PWCombinedNativeBannerLoaderInterface.Response(
                        adView = adView,
                        adSize = adSizes.firstOrNull(),
                        nativeAd = it,
                        responseInfo = it.responseInfo
                    )
                )
            }.forAdManagerAdView(
                {
                    // Banner branch: the AdManagerAdView itself is the view handed back.
                    it.setOnPaidEventListener(
                        buildBannerPaidListener(
                            it,
                            onRevenuePaid
                        )
                    )
                    // The adSize is read from the served banner, so it is whichever of the
                    // requested sizes was filled.
                    callback(
                        PWCombinedNativeBannerLoaderInterface.Response(
                            adView = it,
                            adSize = it.adSize,
                            nativeAd = null,
                            responseInfo = it.responseInfo
                        )
                    )
                }, *adSizes
            ).withAdListener(
                listener
            ).build().loadAd(request)
    }

    /**
     * The source name is read when the payment fires. It is null if the ad has no response info or
     * no loaded adapter info.
     */
    private fun buildNativePaidListener(
        nativeAd: NativeAd,
        onRevenuePaid: (PWAdRevenue) -> Unit
    ): OnPaidEventListener {
        return OnPaidEventListener { adValue ->
            val adNetwork = nativeAd
                .responseInfo
                ?.loadedAdapterResponseInfo
                ?.adSourceName
            onRevenuePaid(
                buildRevenue(adNetwork, adValue)
            )
        }
    }

    /**
     * This mirrors the native listener but reads the banner view's responseInfo.
     */
    private fun buildBannerPaidListener(
        adView: AdManagerAdView,
        onRevenuePaid: (PWAdRevenue) -> Unit
    ): OnPaidEventListener {
        return OnPaidEventListener { adValue ->
            val adNetwork = adView.responseInfo
                ?.loadedAdapterResponseInfo
                ?.adSourceName
            onRevenuePaid(
                buildRevenue(adNetwork, adValue)
            )
        }
    }

    /**
     * The currency comes straight from the AdValue's currency code, and the amount comes from the
     * getRevenue extension.
     */
    private fun buildRevenue(network: String?, adValue: AdValue) = PWAdRevenue(
        network = network,
        value = adValue.getRevenue(),
        currency = adValue.currencyCode
    )

    /**
     * If forAdSize maps the first size to Small, the banner320x50 layout is inflated, and Medium
     * inflates the banner300x250 layout. With no sizes, or no mode for the first size, an empty
     * NativeAdView is returned.
     */
    private fun createAdView(
        context: Context,
        availableAdSizes: Array<AdSize>?
    ): NativeAdView {
        return availableAdSizes
            ?.firstOrNull()
            ?.let { adSize ->
                PWNativeBannerMode.forAdSize(
                    adSize = PWAdSize(
                        width = adSize.width,
                        height = adSize.height
                    )
                )
            }
            ?.let { adViewMode ->
                val resId = when (adViewMode) {
                    PWNativeBannerMode.Small -> R.layout.pw_ad_view_native_banner320x50
                    PWNativeBannerMode.Medium -> R.layout.pw_ad_view_native_banner300x250
                }
                // The layout is inflated with a null root, so no parent layout params are applied.
                // The cast requires the layout's root element to be a NativeAdView.
                LayoutInflater.from(context).inflate(resId, null) as NativeAdView
            }
            ?: NativeAdView(context)
    }
}
