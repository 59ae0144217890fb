/*
 * Renders a loaded AppLovin MAX native ad into a container, using a content view from the SDK's
 * factory. render clears the container and wraps the content view in a MaxNativeAdView whose
 * binder maps each asset slot to a child view id. It adds an options placeholder and sizes the
 * media view, then lets MAX fill the views. Afterwards it hides slots whose asset is missing and
 * passes the plain asset values to the content view. Each successful render replaces whatever the
 * container held before.
 */
package com.melrelix.playwiresdk_noncoppa

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.melrelix.playwiresdk.ads.view.nativead.NativeRenderer
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContent
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContentView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewFactory
import com.melrelix.playwiresdk.extensions.applyAspectRatio
import com.melrelix.playwiresdk.extensions.dp
import com.melrelix.playwiresdk.extensions.getOrGenerateId

internal class AppLovinNativeRenderer(private val maxNativeAdLoader: MaxNativeAdLoader) :
    NativeRenderer {

    /**
     * One id per renderer, shared by the binder and by the placeholder view that createOptionsView
     * adds.
     */
    private val optionsViewId = View.generateViewId()

    override fun destroy() {
    }

    override fun render(
        container: ViewGroup,
        ad: Any,
        factory: PWNativeViewFactory,
        nativeView: PWNativeView
    ) {
        // Anything other than a MaxAd is ignored, and the container keeps its current views.
        val maxAd = ad as? MaxAd ?: return

        // This return also comes before the container is cleared, so a null content view leaves
        // the previous ad in place.
        val adContentView = factory.createAdContentView() ?: return
        val maxView = createMaxNativeAdView(container, adContentView)

        // The options view must exist inside maxView before render, so the binder's options id
        // resolves to a child.
        createOptionsView(maxView)
        configureMediaView(maxAd)

        maxNativeAdLoader.render(maxView, maxAd)

        // Done after render, so the final visibility reflects this ad's assets.
        updateViewsVisibility(adContentView, maxAd)

        adContentView.didSetAdContent(makeContent(maxAd))
    }

    private fun createMaxNativeAdView(
        container: ViewGroup,
        adContentView: PWNativeViewContentView
    ): MaxNativeAdView {
        // Clearing first keeps only one MaxNativeAdView in the container across repeated renders.
        container.removeAllViews()
        val binder = createBinder(adContentView)
        val maxView = MaxNativeAdView(binder, container.context)
        val containerLayoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(maxView, containerLayoutParams)
        return maxView
    }

    private fun createBinder(adContentView: PWNativeViewContentView): MaxNativeAdViewBinder {
        // The content view must also be a ViewGroup, or this cast throws. Headline and media ids
        // are always bound, while the optional slots below are bound only when the view exists.
        val builder = MaxNativeAdViewBinder.Builder(adContentView as ViewGroup)
            .setTitleTextViewId(adContentView.headlineTextView.getOrGenerateId())
            .setMediaContentViewGroupId(adContentView.mediaView.getOrGenerateId())
            .setOptionsContentViewGroupId(optionsViewId)

        adContentView.advertiserTextView?.let { builder.setAdvertiserTextViewId(it.getOrGenerateId()) }
        adContentView.bodyTextView?.let { builder.setBodyTextViewId(it.getOrGenerateId()) }
        adContentView.iconImageView?.let { builder.setIconImageViewId(it.getOrGenerateId()) }
        adContentView.starRatingView?.let { builder.setStarRatingContentViewGroupId(it.getOrGenerateId()) }
        adContentView.callToActionButton?.let { builder.setCallToActionButtonId(it.getOrGenerateId()) }

        return builder.build()
    }

    private fun configureMediaView(maxAd: MaxAd) {
        maxAd.nativeAd?.mediaView?.apply {
            // The media view gets 120.dp as its minimum width and height before its aspect ratio
            // is applied.
            val minSize = 120.dp
            minimumWidth = minSize
            minimumHeight = minSize
        }
        maxAd.nativeAd?.mediaView?.apply {
            applyAspectRatio(maxAd.nativeAd?.mediaContentAspectRatio)
        }
    }

    // Transparent placeholder in the top-end corner that AppLovin fills with its ad options.
    private fun createOptionsView(maxView: MaxNativeAdView) {
        val optionsView = View(maxView.context)
        optionsView.id = optionsViewId
        optionsView.setBackgroundColor(Color.TRANSPARENT)

        // Converts 20 dp to pixels by hand. At density 2.0 the placeholder is 40 by 40 px, and
        // fractional results are truncated toward zero.
        val sizePx = (20 * maxView.resources.displayMetrics.density).toInt()
        val optionsLayoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
            .apply { gravity = Gravity.TOP or Gravity.END }

        maxView.addView(optionsView, optionsLayoutParams)
    }

    private fun updateViewsVisibility(adContentView: PWNativeViewContentView, maxAd: MaxAd) {
        // When the ad has no nativeAd, no visibility is changed.
        maxAd.nativeAd?.let { nativeAd ->
            adContentView.headlineTextView.apply {
                visibility = if (nativeAd.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            adContentView.bodyTextView?.apply {
                visibility = if (nativeAd.body.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            adContentView.advertiserTextView?.apply {
                visibility = if (nativeAd.advertiser.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            adContentView.callToActionButton?.apply {
                visibility = if (nativeAd.callToAction.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            adContentView.mediaView.apply {
                // The media slot is hidden only when the ad has neither a media view nor a main
                // image.
                visibility =
                    if (nativeAd.mediaView == null && nativeAd.mainImage == null) View.GONE else View.VISIBLE
            }
            adContentView.iconImageView?.apply {
                visibility = if (nativeAd.icon == null) View.GONE else View.VISIBLE
            }
            adContentView.starRatingView?.apply {
                val rating = nativeAd.starRating
                // A rating below 3 hides the stars, so 2.5 gives GONE and 3.0 or higher gives
                // VISIBLE. A null rating hides them too.
                visibility = if (rating != null && rating >= 3) View.VISIBLE else View.GONE
            }
            adContentView.storeTextView?.apply {
                // The store and price slots are always hidden for this network, whatever the ad
                // holds.
                visibility = View.GONE
            }
            adContentView.priceTextView?.apply {
                visibility = View.GONE
            }
        }
    }

    private fun makeContent(maxAd: MaxAd): PWNativeViewContent {
        val assets = maxAd.nativeAd
        // A zero aspect ratio is passed on as null, so consumers see no ratio instead of 0.
        return PWNativeViewContent(
            headline = assets?.title,
            body = assets?.body,
            callToAction = assets?.callToAction,
            advertiser = assets?.advertiser,
            icon = assets?.icon?.drawable,
            starRating = assets?.starRating,
            mediaAspectRatio = assets?.mediaContentAspectRatio?.takeIf { it != 0f },
        )
    }
}
