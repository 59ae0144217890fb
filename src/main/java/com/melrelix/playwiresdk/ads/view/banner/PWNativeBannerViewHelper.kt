/*
 * Fills whichever of the four native-banner views the layout actually contains and registers each
 * one on the NativeAdView. Views the layout lacks are skipped, since each findViewById result is
 * used only when non-null.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.extensions.setImageOrHide
import com.melrelix.playwiresdk.extensions.setTextOrHide

/**
 * Binds a GAM native ad to the views of a native-banner layout.
 */
internal object PWNativeBannerViewHelper {
    fun configureView(adView: NativeAdView, nativeAd: NativeAd) {
        // Each view is registered on the NativeAdView right after it is filled, so GAM knows which
        // view shows which asset.
        adView.findViewById<TextView>(R.id.pw_native_headline)?.let {
            it.setTextOrHide(nativeAd.headline)
            adView.headlineView = it
        }
        adView.findViewById<TextView>(R.id.pw_native_body)?.let {
            it.setTextOrHide(nativeAd.body)
            adView.bodyView = it
        }
        adView.findViewById<ImageView>(R.id.pw_native_icon)?.let {
            it.setImageOrHide(nativeAd.icon?.drawable)
            adView.iconView = it
        }
        adView.findViewById<Button>(R.id.pw_native_call_to_action)?.let {
            it.setTextOrHide(nativeAd.callToAction)
            adView.callToActionView = it
        }
        // Bound last, after every asset view is registered, so GAM ties clicks and impressions to
        // those views.
        adView.setNativeAd(nativeAd)
    }
}
