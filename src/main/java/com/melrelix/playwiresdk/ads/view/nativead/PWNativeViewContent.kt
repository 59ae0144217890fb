package com.melrelix.playwiresdk.ads.view.nativead

import android.graphics.drawable.Drawable

/**
 * Data structure describing rendered native ad content.
 */
class PWNativeViewContent(
    /** Headline or title text delivered with the ad. */
    var headline: String? = null,
    /** Long-form body copy describing the offer. */
    var body: String? = null,
    /** Suggested call-to-action label for interactive assets. */
    var callToAction: String? = null,
    /** Advertiser or sponsor name associated with the creative. */
    var advertiser: String? = null,
    /** Icon drawable displayed alongside the headline. */
    var icon: Drawable? = null,
    /** Optional star rating supplied by the SDK. */
    var starRating: Double? = null,
    /** Name of the store or destination linked from the ad. */
    var store: String? = null,
    /** Pricing blurb associated with the offer. */
    var price: String? = null,
    /** The media aspect ratio of the ad. */
    var mediaAspectRatio: Float? = null
)
