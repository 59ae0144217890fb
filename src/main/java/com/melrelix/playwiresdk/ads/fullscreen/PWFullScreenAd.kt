package com.melrelix.playwiresdk.ads.fullscreen

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWNotifier
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.GAMRequestCreator
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWError
import com.melrelix.playwiresdk.ads.PWLoadParams
import com.melrelix.playwiresdk.ads.PWTargeting
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorParams
import com.melrelix.playwiresdk.analytics.AdSlotAnalyticsManager
import com.melrelix.playwiresdk.analytics.AdSlotAnalyticsManagerInterface
import com.melrelix.playwiresdk.analytics.AdSlotState
import com.melrelix.playwiresdk.analytics.ramp.RampAnalyticsLogger
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.headerbidding.PWAdSlot
import com.melrelix.playwiresdk.loader.PWFullScreenAdLoader
import java.lang.ref.WeakReference

/**
 * Base class to provide mechanism for loading and showing a full-screen ad.
 * @property adUnitName Name of the ad unit used for configuration lookup and logging.
 * @property listener Optional listener to receive ad event callbacks.
 */
open class PWFullScreenAd(
    context: Context,
    val adUnitName: String,
    val listener: Listener?,
    private val mode: PWAdMode,
    private val configProvider: PWAdConfigurationProviderInterface,
    private val mediatorsProvider: PWAdMediatorsProviderInterface,
    private val adNetworkProvider: PWAdNetworkProviderInterface,
    internal val configurePreconditionValidator: AdPreconditionValidator,
    internal val loadPreconditionValidator: AdPreconditionValidator
) {
    /**
     * Listener interface for full-screen ad events.
     */
    interface Listener {
        /**
         * Called when a full screen ad is successfully loaded.
         * @param ad The full screen ad instance that was loaded.
         */
        fun onFullScreenAdLoaded(ad: PWFullScreenAd) {}

        /**
         * Called when a full screen ad fails to load.
         * @param ad The full screen ad instance that failed to load.
         */
        fun onFullScreenAdFailedToLoad(ad: PWFullScreenAd) {}

        /**
         * Called when a full screen ad is successfully shown.
         * @param ad The full screen ad instance that was shown.
         */
        fun onFullScreenAdShowedFullScreenContent(ad: PWFullScreenAd) {}

        /**
         * Called when a full screen ad fails to show.
         * @param ad The full screen ad instance that failed to show.
         */
        fun onFullScreenAdFailedToShowFullScreenContent(ad: PWFullScreenAd) {}

        /**
         * Called when a full screen ad is dismissed.
         * @param ad The full screen ad instance that was dismissed.
         */
        fun onFullScreenAdDismissedFullScreenContent(ad: PWFullScreenAd) {}

        /**
         * Called when the user earns a reward from the ad.
         * @param ad The full screen ad instance that granted the reward.
         * @param type The type of reward earned.
         * @param amount The amount of reward earned.
         */
        fun onFullScreenAdReward(ad: PWFullScreenAd, type: String, amount: Int) {}

        /**
         * Called when an impression is recorded for this ad.
         * @param ad The full screen ad instance that triggered the impression.
         */
        fun onFullScreenAdImpression(ad: PWFullScreenAd) {}
    }

    /**
     * Revenue listener interface for tracking ad revenue events.
     */
    interface RevenueListener {
        /**
         * Called when the ad generates revenue.
         * @param ad The full screen ad instance that generated revenue.
         * @param revenue Revenue information.
         */
        fun onFullScreenAdRevenuePaid(ad: PWFullScreenAd, revenue: PWAdRevenue) {}
    }

    /**
     * Optional listener to receive revenue events for this ad.
     */
    var revenueListener: RevenueListener? = null

    /**
     * Held weakly so a pending ad does not keep an Activity alive; once the context is collected,
     * loads end as Failed.
     */
    private val weakContext: WeakReference<Context> = WeakReference(context)
    internal var adContent: PWAd? = null
        private set
    private var analyticsManager: AdSlotAnalyticsManagerInterface? = null
    val targeting: PWTargeting = PWTargeting()
    var adUnit: PWAdUnit? = configProvider.adUnitAt(adUnitName)
        private set
    internal var fullScreenAdLoader: PWFullScreenAdLoader? = null
        private set
    internal var loadStatus: AdLoadStatus = AdLoadStatus.None
    internal var loadTargeting: Map<String, String>? = null
    /**
     * Built once at construction from the configured unit, with empty values when no unit is
     * found. Per-request values are added to copies, not to this map.
     */
    var logContext: MutableMap<String, Any> = hashMapOf(
        "adMode" to (adUnit?.mode?.name ?: ""),
        "adName" to (adUnit?.name ?: ""),
        "gadUnitId" to (adUnit?.gadUnitId ?: ""),
        "appLovinUnitId" to (adUnit?.appLovinUnitId ?: ""),
        "config targeting" to (adUnit?.customTargets ?: emptyMap())
    )
    /**
     * Zero until the first load starts, so durations logged before any load equal the raw
     * timestamp.
     */
    var requestTimestamp: Long = 0L

    /** Returns true if the ad is loaded and ready to be displayed. */
    val isLoaded: Boolean
        get() = loadStatus == AdLoadStatus.Loaded

    /**
     * Must follow the property initializers above: Kotlin runs them in textual order, and
     * configure() reads adUnit, logContext and the validators.
     */
    init {
        configure()
    }

    private fun makeAdPreconditionValidatorParams(): AdPreconditionValidatorParams {
        return AdPreconditionValidatorParams(
            loadStatus,
            adUnit = adUnit,
            mode = mode
        )
    }

    /**
     * Outcomes: Failed when validation fails, Prepared when a unit exists. If validation passes
     * but the unit is null, status stays None and no loader is created.
     */
    private fun configure() {
        if (!configurePreconditionValidator.validate(makeAdPreconditionValidatorParams(), logContext)) {
            loadStatus = AdLoadStatus.Failed
            return
        }
        adUnit?.let {
            val adLoader = PWFullScreenAdLoader(it, adNetworkProvider)
            adLoader.setListener(createAdNetworkFullScreenAdListener())
            fullScreenAdLoader = adLoader
            // Falls back to a 0x0 size when the unit lists no sizes.
            analyticsManager = AdSlotAnalyticsManager(
                adSlotState = AdSlotState(
                    adUnitName,
                    it.gadSizes?.firstOrNull() ?: PWAdSize(0, 0),
                    it.mode,
                    adLoader.adNetworkTypes.singleOrNull(),
                    0, 0
                )
            )

            // singleOrNull() is null for zero or several network types, so both cases are logged
            // as "bidding".
            logContext["adNetwork"] = adLoader.adNetworkTypes.singleOrNull()?.serverName ?: "bidding"
            loadStatus = AdLoadStatus.Prepared
        }
    }

    /**
     * Always succeeds. The stored targeting is read later by createGAMRequestBuilder().
     */
    private fun configureLoadParams(params: PWLoadParams): Boolean {
        loadTargeting = params.targeting
        return true
    }

    /**
     * Loads the ad with default load parameters.
     *
     * @see load(PWLoadParams)
     */
    fun load() {
        load(PWLoadParams())
    }

    /**
     * Loads the ad with the specified parameters.
     *
     * Will trigger a listener callback onFullScreenAdLoaded when loaded successfully
     * or onFullScreenAdFailedToLoad if load fails.
     *
     * @param params Load parameters including per-request targeting.
     */
    open fun load(params: PWLoadParams) {
        // Validated against the current loadStatus, so the result depends on the previous
        // configure or load outcome.
        if (!loadPreconditionValidator.validate(makeAdPreconditionValidatorParams(), logContext)) {
            loadStatus = AdLoadStatus.Failed
            return
        }
        if (!configureLoadParams(params)) {
            return
        }
        loadAd()
    }

    /**
     * This method does the actual ad loading. Derived classes may override this method
     * to implement additional checks before proceeding with loading.
     */
    protected open fun loadAd() {
        adUnit?.let { loadAdSlot(it) }
    }

    /**
     * Loads an ad slot for the given [adUnit].
     */
    protected fun loadAdSlot(adUnit: PWAdUnit) {
        // Checked again here because the context is weak and the loader may be absent when
        // configure() did not prepare the ad.
        val context = weakContext.get()
        val adLoader = fullScreenAdLoader
        if (context == null || adLoader == null) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        val orientation = context.resources.configuration.orientation
        RampAnalyticsLogger.shared.updateScreenOrientation(orientation)

        analyticsManager?.trackFullAdLoadStart()

        requestTimestamp = PWNotifier.timestamp()
        // Written to the shared map before the copy below, so it reaches this request's slot and
        // later load-result and impression events.
        this.logContext["load targeting"] = loadTargeting ?: emptyMap<String, String>()
        // A copy, so requestTimestamp stays with this request's slot and is not written into the
        // shared map.
        val logContext = HashMap(this.logContext)
        logContext["requestTimestamp"] = requestTimestamp

        // Set before bidding starts. It changes again only through the network listener callbacks.
        loadStatus = AdLoadStatus.Loading
        val adSlot = PWAdSlot(
            adUnitName = adUnit.name,
            configProvider = configProvider,
            analyticsManager = analyticsManager
        )
        adSlot.logContext = logContext
        // Bidding sees only network ad contents that already exist. The network load starts only
        // from this completion callback, and adSlot.bid may be null then.
        adSlot.load(context, adLoader.adContents.values.filterNotNull()) {
            analyticsManager?.trackAdNetworkAdLoadStart()
            loadAdUnit(adSlot.bid)
        }
    }

    private fun createGAMRequestBuilder(adBid: PWAdBid?): AdManagerAdRequest.Builder {
        // A winning bid's builder is reused so its targeting is kept; otherwise a fresh builder is
        // used. Mediators are configured before configured, per-load and instance targeting are
        // applied.
        val builder = adBid?.value ?: AdManagerAdRequest.Builder()
        mediatorsProvider.configureRequestBuilder(builder)
        // Configure the request builder with the appropriate targeting data.
        return GAMRequestCreator().builder(
            builder,
            adUnit?.customTargets,
            loadTargeting,
            targeting
        )
    }

    /**
     * Rechecks the context and loader because this runs from the slot callback rather than
     * directly from load().
     */
    private fun loadAdUnit(adBid: PWAdBid?) {
        val context = weakContext.get()
        val adLoader = fullScreenAdLoader
        if (context == null || adLoader == null) {
            loadStatus = AdLoadStatus.Failed
            return
        }
        val commonParams = mutableMapOf<String, Any>()

        // Only GAM receives a request builder; other networks get an empty parameter map.
        if (adLoader.adNetworkTypes.contains(PWAdNetworkType.GAM)) {
            val gamBuilder = createGAMRequestBuilder(adBid)
            commonParams["GAMAdRequestBuilder"] = gamBuilder
        }

        adLoader.loadAd(context, commonParams)
    }

    protected fun show(
        isAdAvailable: () -> Boolean,
        presentationHandler: () -> Unit
    ) {
        // When no ad is available, an error event is logged and no listener callback fires.
        if (!isAdAvailable()) {
            PWNotifier.notifyEvent(
                "adLoadError",
                true,
                logContext,
                hashMapOf("error" to "ad internal representation not prepared")
            )
            return
        }
        presentationHandler.invoke()
    }

    /**
     * adContent and Loaded are set before the listener runs, so the listener sees isLoaded as true
     * and can show at once.
     */
    protected open fun handleAdLoaded(ad: PWAd) {
        adContent = ad
        analyticsManager?.trackAdNetworkAndFullAdLoadEnd(true)
        loadStatus = AdLoadStatus.Loaded
        logLoadSuccess()
        listener?.onFullScreenAdLoaded(this)
    }

    /**
     * A PWError from the network listener arrives here as an Error. A null message is logged as an
     * empty string.
     */
    protected open fun handleAdLoadFailed(error: Error) {
        analyticsManager?.trackAdNetworkAndFullAdLoadEnd(false)
        loadStatus = AdLoadStatus.Failed
        logLoadFailure(error.message ?: "")
        listener?.onFullScreenAdFailedToLoad(this)
    }

    protected open fun handleFullScreenAdShowed() {
        // Cleared on show, so the internal ad object is not presented a second time, and no
        // longer reported as loaded.
        adContent = null
        loadStatus = AdLoadStatus.None
        listener?.onFullScreenAdShowedFullScreenContent(this)
    }

    protected open fun handleFullScreenAdShowFailed(error: Error) {
        listener?.onFullScreenAdFailedToShowFullScreenContent(this)
    }

    protected open fun handleFullScreenAdDismissed() {
        listener?.onFullScreenAdDismissedFullScreenContent(this)
    }

    private fun handleFullScreenAdRewarded(type: String, amount: Int) {
        logReward(type, amount)
        listener?.onFullScreenAdReward(this, type, amount)
    }

    private fun handleAdImpression() {
        logImpression()
        listener?.onFullScreenAdImpression(this)
    }

    private fun handleAdPaid(revenue: PWAdRevenue) {
        // Analytics receive the revenue before the revenue listener runs.
        analyticsManager?.trackAdLoadToImpression(revenue.value)
        revenueListener?.onFullScreenAdRevenuePaid(this, revenue)
    }

    private fun createAdNetworkFullScreenAdListener(): PWAdNetwork.FullScreenAdListener {
        return object : PWAdNetwork.FullScreenAdListener {
            /**
             * Weak, so the loader holding this listener does not keep the ad alive; events after
             * collection are dropped. The qualified this@ is required because plain this is the
             * listener object.
             */
            private val weakThis = WeakReference(this@PWFullScreenAd)

            override fun onFullScreenAdShowed() {
                weakThis.get()?.handleFullScreenAdShowed()
            }

            override fun onFullScreenAdShowFailed(error: PWError) {
                weakThis.get()?.handleFullScreenAdShowFailed(error)
            }

            override fun onFullScreenAdDismissed() {
                weakThis.get()?.handleFullScreenAdDismissed()
            }

            override fun onFullScreenAdRewarded(type: String, amount: Int) {
                weakThis.get()?.handleFullScreenAdRewarded(type, amount)
            }

            override fun onAdLoaded(ad: PWAd) {
                weakThis.get()?.handleAdLoaded(ad)
            }

            override fun onAdLoadFailed(error: PWError) {
                weakThis.get()?.handleAdLoadFailed(error)
            }

            override fun onAdImpression() {
                weakThis.get()?.handleAdImpression()
            }

            override fun onAdClicked() {
            }

            override fun onAdPaid(revenue: PWAdRevenue) {
                weakThis.get()?.handleAdPaid(revenue)
            }

            override fun onAdExpanded() {
            }

            override fun onAdCollapsed() {
            }
        }
    }

    private fun logReward(type: String, amount: Int) {
        PWNotifier.notifyEvent(
            "adReward",
            false,
            logContext,
            hashMapOf("type" to type, "amount" to amount)
        )
    }

    private fun logImpression() {
        // A copy, so requestTimestamp is not stored in the shared log context.
        val logContext = HashMap(logContext)
        logContext["requestTimestamp"] = requestTimestamp
        val timestamp = PWNotifier.timestamp()
        PWNotifier.notifyEvent(
            "adImpression",
            false,
            logContext,
            hashMapOf("timestamp" to timestamp)
        )
    }

    private fun logLoadSuccess() {
        val logContext = HashMap(logContext)
        logContext["requestTimestamp"] = requestTimestamp
        val timestamp = PWNotifier.timestamp()
        // Time from the last load request to now, e.g. a request at 1000 and success at 1450 logs
        // 450.
        val duration = timestamp - requestTimestamp
        PWNotifier.notifyEvent(
            "adNetworkRequestSuccess",
            false,
            logContext,
            hashMapOf(
                "timestamp" to timestamp,
                "duration" to duration,
            )
        )
    }

    private fun logLoadFailure(error: String) {
        val logContext = HashMap(logContext)
        logContext["requestTimestamp"] = requestTimestamp
        val timestamp = PWNotifier.timestamp()
        val duration = timestamp - requestTimestamp
        PWNotifier.notifyEvent(
            "adNetworkRequestFail",
            true,
            logContext,
            hashMapOf(
                "error" to error,
                "timestamp" to timestamp,
                "duration" to duration
            )
        )
    }
}
