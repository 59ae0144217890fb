/*
 * Declares a loader that requests an ad unit with a GAM request and returns one Response through
 * the callback. That Response holds the view to show, its size when known, and the native ad only
 * when the response was native. Paid-revenue events are passed to onRevenuePaid.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAdRevenue

internal interface PWCombinedNativeBannerLoaderInterface {
    /**
     * The view to show, with its size, and the native ad when the response was native.
     */
    data class Response(
        val adView: ViewGroup,
        val adSize: AdSize?,
        val nativeAd: NativeAd?,
        val responseInfo: ResponseInfo?
    )

    fun load(
        context: Context,
        adUnit: PWAdUnit,
        listener: AdListener,
        request: AdManagerAdRequest,
        onRevenuePaid: (PWAdRevenue) -> Unit,
        callback: (Response) -> Unit
    )
}
