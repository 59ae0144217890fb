package com.melrelix.playwiresdk.ads.view.nativead

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * Contract that describes the UI components expected from a native ad content view.
 *
 * Implementations of `PWNativeViewFactory` should return views that implement this interface so
 * Rallavel can populate standard native ad elements and monitor lifecycle hooks.
 */
interface PWNativeViewContentView {
    /** View displaying the headline text for the native creative. */
    val headlineTextView: TextView
    /** Media container that renders images or videos associated with the ad. */
    val mediaView: ViewGroup
    /** Optional attribution label indicating the creative is sponsored. */
    val adAttributionView: TextView?
    /** Optional view showing the creative body copy. */
    val bodyTextView: TextView?
        get() = null
    /** Optional call-to-action button allowing the user to progress. */
    val callToActionButton: Button?
        get() = null
    /** Optional view rendering the advertiser image or badge. */
    val iconImageView: ImageView?
        get() = null
    /** Optional container for star ratings supplied by the SDK. */
    val starRatingView: ViewGroup?
        get() = null
    /** Optional view showing the destination store or source label. */
    val storeTextView: TextView?
        get() = null
    /** Optional view displaying pricing information from the SDK. */
    val priceTextView: TextView?
        get() = null
    /** Optional view describing the advertiser. */
    val advertiserTextView: TextView?
        get() = null

    /**
     * Hook invoked after Rallavel populates the native ad content.
     *
     * @param adContent Fully populated [PWNativeViewContent] model describing the creative.
     */
    fun didSetAdContent(adContent: PWNativeViewContent) {}
}
