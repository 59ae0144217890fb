package com.melrelix.playwiresdk.ads.view.nativead

/**
 * Factory used to create custom content views for native ad placements.
 */
interface PWNativeViewFactory {
    /**
     * Creates a custom view to display native ad content. The returned view will be populated
     * with SDK-provided creative assets before being attached to the ad container.
     *
     * @return View that implements [PWNativeViewContentView] and will host the ad creative.
     */
    fun createAdContentView(): PWNativeViewContentView?
}
