package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import com.melrelix.playwiresdk.ads.PWAdRevenue

/**
 * Interface for loading and managing a native ad view.
 * Implementations should handle ad loading, lifecycle events, and any cleanup.
 *
 * @property onImpression Callback that is triggered when an ad impression occurs.
 * @property onClick Callback that is triggered when an ad is clicked.
 */
internal interface PWNativeViewLoaderInterface {
    /**
     * The default getter always returns null and the setter discards the value, so an
     * implementation that does not override this never reports impressions.
     */
    var onImpression: (() -> Unit)? get() = null; set(_) {}
    /**
     * Same no-op default as onImpression, so clicks are dropped unless overridden.
     */
    var onClick: (() -> Unit)? get() = null; set(_) {}

    /**
     * Loads a native ad.
     * The request, listener and loadCallback parameters are typed as Any? / Any.
     *
     * @param context The application's [Context].
     * @param adUnitId The ad unit ID for the ad request.
     * @param request The ad request. Can be null.
     * @param listener A listener for ad events. Can be null.
     * @param onPaid Callback invoked with paid revenue details from the ad.
     * @param onFailed Callback invoked if the ad fails to load, with an error message.
     * @param loadCallback Callback invoked when ad loading is complete.
     */
    fun load(
        context: Context,
        adUnitId: String,
        request: Any?,
        listener: Any?,
        onPaid: ((revenue: PWAdRevenue) -> Unit)?,
        onFailed: ((error: String) -> Unit)?,
        loadCallback: (ad: Any) -> Unit
    )

    /**
     * Default does nothing, so implementations with no cleanup need not override it.
     */
    fun destroy() {}
}
