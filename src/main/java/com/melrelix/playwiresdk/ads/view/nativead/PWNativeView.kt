package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.headerbidding.PWAdBid

/**
 * Native ad view that loads and renders native ads using a provided factory. The view acts as the
 * container and lifecycle owner for the native ad content.
 */
class PWNativeView : PWViewAd {
    /** Factory responsible for creating the ad content view presented inside the container. */
    internal lateinit var factory: PWNativeViewFactory
    /** Pluggable loader. Default: Google's loader. */
    internal var adLoader: PWNativeViewLoaderInterface = PWNativeViewLoader()
    /** Pluggable renderer. Default: Google's renderer. */
    var renderer: NativeRenderer = GoogleNativeRenderer()

    /** Reference to the Google NativeAdView, if Google module is present. */
    internal var googleNativeAdView: NativeAdView? = null

    // Load configuration supplied through configureNativeLoad; loadInnerAdView fails without it.
    private var nativeLoadConfig: NativeLoadConfig? = null

    /** Main-thread handler used to dispatch rendering to the main thread in `renderAndAttach()`. */
    private val mainHandler = Handler(Looper.getMainLooper())

    constructor(context: Context) : super(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Convenience constructor that preloads a `PWNativeView` with the provided ad unit name and
     * view factory.
     *
     * @param context Android context associated with the container.
     * @param adUnitName Logical ad unit identifier used for ad requests.
     * @param factory Factory instance used to create the native ad content view.
     * @param listener Optional callbacks receiving lifecycle events from the view.
     */
    constructor(
        context: Context?,
        adUnitName: String,
        factory: PWNativeViewFactory,
        listener: Listener? = null
    ) : super(context, adUnitName, listener) {
        // factory is assigned only in this constructor. With the other constructors, render reads
        // an uninitialized lateinit and the load ends as Failed.
        this.factory = factory
    }

    /**
     * Configures native ad loading. `loadInnerAdView` uses this configuration to obtain the ad unit
     * id, the request and the listener, and fails when it has not been set.
     */
    fun configureNativeLoad(
        adUnitIdProvider: (PWAdUnit) -> String?,
        requestProvider: (PWAdBid?) -> Any?,
        listenerProvider: () -> Any?
    ) {
        nativeLoadConfig = NativeLoadConfig(adUnitIdProvider, requestProvider, listenerProvider)
    }

    // Providers for the ad unit id, request and listener used by a native load.
    data class NativeLoadConfig(
        val adUnitIdProvider: (PWAdUnit) -> String?,
        val requestProvider: (PWAdBid?) -> Any?,
        val listenerProvider: () -> Any?
    )

    /**
     * These can back the request and listener providers. The default loader fails unless the
     * request is an AdManagerAdRequest.
     */
    internal fun buildGAMRequest(adBid: PWAdBid?): Any = createGAMRequestBuilder(adBid).build()
    internal fun buildGAMListener(): Any = createGAMAdListener()

    /** The ad mode of this view. */
    override fun adMode(): PWAdMode = PWAdMode.Native

    /**
     * Creates the container ViewGroup that wraps the native ad content.
     *
     * @param context Context used to inflate the container.
     * @return A `FrameLayout` that will host the factory-provided content view.
     */
    override fun createInnerAdView(context: Context): ViewGroup {
        return FrameLayout(context)
    }

    /**
     * Swap the loader and renderer implementations.
     * The current implementations are destroyed before being replaced.
     */
    internal fun configureNativeImplementation(
        loader: PWNativeViewLoaderInterface,
        renderer: NativeRenderer
    ) {
        // The replaced loader and renderer are destroyed first; neither is used again once swapped
        // out.
        adLoader.destroy()
        this.renderer.destroy()
        adLoader = loader
        this.renderer = renderer
    }

    // Override for PWViewAd.loadInnerAdView — parent dispatches via virtual dispatch.
    override fun loadInnerAdView(adUnit: PWAdUnit, adBid: PWAdBid?) {
        // Clears the previous ad's loader, renderer, pending render and Google view before a
        // reload, so callbacks from an earlier ad do not reach this view.
        mainHandler.removeCallbacksAndMessages(null)
        adLoader.destroy()
        renderer.destroy()
        googleNativeAdView = null

        // Fails unless exactly one ad network type is configured: zero types, several types, or no
        // viewAdLoader all give Failed.
        val adNetworkType = viewAdLoader?.adNetworkTypes?.singleOrNull() ?: run {
            loadStatus = AdLoadStatus.Failed
            return
        }

        val adNetwork = adNetworkProvider.getAdNetworkForType(adNetworkType)
        // A null network skips native configuration, but the load still proceeds.
        adNetwork?.configureNativeView(this, adUnit)

        // Without a load configuration the view cannot load a native ad.
        val config = nativeLoadConfig ?: run {
            loadStatus = AdLoadStatus.Failed
            return
        }
        val adUnitId = config.adUnitIdProvider(adUnit)

        // A null or empty id fails here, before any impression or click callbacks are attached.
        if (adUnitId.isNullOrEmpty()) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        // Wire impression reporting: the loader fires this when the ad is actually displayed to the user.
        adLoader.onImpression = { handleAdImpression() }
        // Forward clicks to the view listener.
        adLoader.onClick = { listener?.onViewAdClicked(this) }

        // Impression and click callbacks are attached above, before loading starts, so events
        // raised by this load reach them.
        adLoader.load(
            context      = context,
            adUnitId     = adUnitId,
            request      = config.requestProvider(adBid),
            listener     = config.listenerProvider(),
            onPaid       = { revenue -> handleAdPaid(revenue) },
            onFailed     = { loadStatus = AdLoadStatus.Failed },
            loadCallback = { ad ->
                renderAndAttach(ad)
            }
        )
    }

    /**
     * Rendering is posted rather than run inline; the load is reported only once render succeeds.
     */
    private fun renderAndAttach(ad: Any) {
        // Renderer builds the view hierarchy, so it runs on the main thread.
        mainHandler.post {
            try {
                // A null innerAdView or an unset factory throws here. The catch turns that into
                // Failed, and no success is reported.
                renderer.render(innerAdView!!, ad, factory, this)
            } catch (_: Throwable) {
                loadStatus = AdLoadStatus.Failed
                return@post
            }
            handleAdLoaded()
        }
    }

    override fun destroyInnerAdView() {
        mainHandler.removeCallbacksAndMessages(null)
        adLoader.destroy()
        renderer.destroy()
        googleNativeAdView = null
        // The impression callback is cleared so the loader no longer calls back into this view
        // through it.
        adLoader.onImpression = null
    }
}
