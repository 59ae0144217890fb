/*
 * Turns a GAM NativeAd into views. It asks the factory for a new content view and wraps it in a
 * NativeAdView that replaces the container's children. It copies each asset into the matching view
 * and registers that view, puts a new MediaView into the content's media container, and then binds
 * the ad. The latest NativeAdView is kept for destroy and handed to the PWNativeView. Finally, the
 * content view receives a PWNativeViewContent holding the same assets.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.extensions.applyAspectRatio
import com.melrelix.playwiresdk.extensions.setImageOrHide
import com.melrelix.playwiresdk.extensions.setTextOrHide

/**
 * Renders a GAM NativeAd: the factory's content view is wrapped in a NativeAdView, its views are
 * filled and registered, and the media goes into the content's media container.
 */
internal class GoogleNativeRenderer : NativeRenderer {
    /**
     * Holds only the most recent render's view; an earlier one is no longer referenced here.
     */
    private var nativeAdView: NativeAdView? = null

    override fun render(container: ViewGroup, ad: Any, factory: PWNativeViewFactory, nativeView: PWNativeView) {
        // Returns with the container untouched when ad is not a NativeAd or the factory gives
        // null.
        val nativeAd = ad as? NativeAd ?: return
        val contentView = factory.createAdContentView() ?: return

        val adView = NativeAdView(container.context)
        // The cast requires every content view to be an Android View.
        adView.addView(contentView as View)
        // Old children are removed, so the container holds only this ad view.
        container.removeAllViews()
        container.addView(adView)

        // The headline view is always present. The other views may be null, and a null view is
        // skipped and left unregistered.
        contentView.headlineTextView.setTextOrHide(nativeAd.headline)
        adView.headlineView = contentView.headlineTextView
        contentView.bodyTextView?.let { it.setTextOrHide(nativeAd.body); adView.bodyView = it }
        contentView.callToActionButton?.let { it.setTextOrHide(nativeAd.callToAction); adView.callToActionView = it }
        contentView.advertiserTextView?.let { it.setTextOrHide(nativeAd.advertiser); adView.advertiserView = it }
        contentView.iconImageView?.let { it.setImageOrHide(nativeAd.icon?.drawable); adView.iconView = it }
        contentView.starRatingView?.let {
            // Only visibility changes here; no rating value is written into this view.
            it.visibility = if (nativeAd.starRating == null) View.GONE else View.VISIBLE
            adView.starRatingView = it
        }
        contentView.storeTextView?.let { it.setTextOrHide(nativeAd.store); adView.storeView = it }
        contentView.priceTextView?.let { it.setTextOrHide(nativeAd.price); adView.priceView = it }

        // A new MediaView is created on each render, and the media container's old children are
        // removed first.
        val mediaView = MediaView(container.context)
        mediaView.mediaContent = nativeAd.mediaContent
        contentView.mediaView.removeAllViews()
        contentView.mediaView.addView(mediaView)
        adView.mediaView = mediaView
        // The ratio is null when the ad has no media content.
        contentView.mediaView.applyAspectRatio(nativeAd.mediaContent?.aspectRatio)

        // Bound after all views are registered, so clicks and impressions attach to them.
        adView.setNativeAd(nativeAd)
        nativeAdView = adView
        nativeView.googleNativeAdView = adView

        contentView.didSetAdContent(
            PWNativeViewContent(
                headline = nativeAd.headline,
                body = nativeAd.body,
                callToAction = nativeAd.callToAction,
                advertiser = nativeAd.advertiser,
                icon = nativeAd.icon?.drawable,
                starRating = nativeAd.starRating,
                store = nativeAd.store,
                price = nativeAd.price,
                mediaAspectRatio = nativeAd.mediaContent?.aspectRatio
            )
        )
    }

    /**
     * Releases the latest ad view; calling it again does nothing, because the field is then null.
     */
    override fun destroy() {
        nativeAdView?.destroy()
        nativeAdView = null
    }
}
