/*
 * A base Android layout for view ads that configures itself from an ad unit name, runs a bidding
 * slot load, and then lets a subclass load the inner network view. The name setter calls
 * configureView, which looks up the unit, checks preconditions, builds the loader, analytics and
 * log context, and moves loadStatus to Prepared. load() checks again, attaches a fresh inner view
 * and calls loadAdSlot, whose slot callback hands the bid to loadInnerAdView. Network callbacks
 * funnel into the handleAd* methods, which log, track, update loadStatus and call listeners.
 * Failures and impressions schedule the next auto refresh, and that refresh waits for onResume
 * while the host is paused.
 */
package com.melrelix.playwiresdk.ads.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiremobile.rendering.PMAdViewPresenter
import com.melrelix.playwiremobile.rendering.PMAdViewPresenterViewHolder
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.dpToPx
import com.melrelix.playwiresdk.setSize
import com.melrelix.playwiresdk.PWNotifier
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.GAMRequestCreator
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWError
import com.melrelix.playwiresdk.ads.PWLoadParams
import com.melrelix.playwiresdk.ads.PWTargeting
import com.melrelix.playwiresdk.ads.preconditions.AdPrecondition
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorImpl
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorParams
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshCountPrecondition
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshTimePrecondition
import com.melrelix.playwiresdk.ads.preconditions.AdUnitManualRefreshPrecondition
import com.melrelix.playwiresdk.analytics.AdSlotAnalyticsManager
import com.melrelix.playwiresdk.analytics.AdSlotAnalyticsManagerInterface
import com.melrelix.playwiresdk.analytics.AdSlotState
import com.melrelix.playwiresdk.analytics.ramp.RampAnalyticsLogger
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.headerbidding.PWAdSlot
import com.melrelix.playwiresdk.loader.PWViewAdLoader

import java.lang.ref.WeakReference

/**
 * Subclasses supply adMode, createInnerAdView, destroyInnerAdView and loadInnerAdView, and report
 * results through createGAMAdListener or the handleAd* methods; loadStatus is the shared state
 * that gates configuration, loading, refreshing and destroying.
 */
@Suppress("RemoveEmptyPrimaryConstructor", "UNUSED_PARAMETER")
abstract class PWViewAd : LinearLayout, PMAdViewPresenterViewHolder, DefaultLifecycleObserver {

    /**
     * Every method has an empty default body, so a caller overrides only the events it needs; all
     * of them are invoked from the two network listener objects below.
     */
    interface Listener {
        fun onViewAdLoaded(ad: PWViewAd) {}
        fun onViewAdFailedToLoad(ad: PWViewAd) {}
        fun onViewAdClicked(ad: PWViewAd) {}
        fun onViewAdOpened(ad: PWViewAd) {}
        fun onViewAdClosed(ad: PWViewAd) {}
        fun onViewAdImpression(ad: PWViewAd) {}
    }

    /**
     * Fed only by handleAdPaid, after the analytics manager has recorded the revenue value.
     */
    interface RevenueListener {
        fun onViewAdRevenuePaid(ad: PWViewAd, revenue: PWAdRevenue) {}
    }

    var listener: Listener? = null

    var revenueListener: RevenueListener? = null

    // Only accepted before the first load; setting a name configures the view.
    var adUnitName: String? = null
        set(value) {
            // A null or late assignment is silently ignored; once configureView has set Prepared
            // or Failed, the name can never change, so a failed configuration cannot be retried on
            // the same view.
            if (loadStatus == AdLoadStatus.None && null != value) {
                field = value
                configureView()
            }
        }

    /**
     * Created in configureView, so before a successful configuration every tracking call through
     * the safe call is skipped.
     */
    private var analyticsManager: AdSlotAnalyticsManagerInterface? = null

    var adUnit: PWAdUnit? = null
        private set
    internal var viewAdLoader: PWViewAdLoader? = null
        private set

    /**
     * Per-load targeting from PWLoadParams, merged in createGAMRequestBuilder with the unit's
     * custom targets and the view-level targeting.
     */
    private var loadTargeting: Map<String, String>? = null
    /**
     * Reset at the start of every loadAdSlot; all three log helpers subtract it to report
     * durations.
     */
    protected var requestTimestamp: Long = 0

    /**
     * The providers and validators are mutable internal fields, but configProvider and the
     * configure validator are already used when the name is set in a constructor, so replacing
     * them afterwards does not affect that configuration.
     */
    internal var configProvider: PWAdConfigurationProviderInterface =
        RallavelSDK.asPWAdUnitConfigurationProviderInterface
    internal var mediatorsProvider: PWAdMediatorsProviderInterface =
        RallavelSDK.asPWAdMediatorsProviderInterface
    internal var adNetworkProvider: PWAdNetworkProviderInterface =
        RallavelSDK.asPWAdNetworkProviderInterface
    internal var autoRefreshService: PWViewAdAutoRefreshServiceInterface =
        PWViewAdAutoRefreshService()
    internal var configurePreconditionValidator: AdPreconditionValidator =
        AdPreconditionValidatorFactory.create(AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE)
    internal var loadPreconditionValidator: AdPreconditionValidator =
        AdPreconditionValidatorFactory.create(AdPreconditionValidatorFactory.ValidationType.AD_VIEW_LOAD)
    /**
     * Null until configureView succeeds; the log helpers copy it before adding per-event keys,
     * while load() writes its targeting into this shared map directly.
     */
    private var logContext: MutableMap<String, Any>? = null
    /**
     * Moves None to Prepared or Failed in configureView, to Loading in load, to Loaded or Failed
     * from callbacks; Destroyed is final and stops loadAdSlot and scheduleLoad.
     */
    internal var loadStatus: AdLoadStatus = AdLoadStatus.None
    internal var innerAdView: ViewGroup? = null

    /**
     * Set by the refresh timer while paused and consumed by onResume, so at most one deferred
     * reload runs per resume.
     */
    private var needsLoadOnForeground = false

    /**
     * Starts true, so a view whose context is not a LifecycleOwner never receives onPause and
     * always reloads at once.
     */
    private var isForeground: Boolean = true

    /**
     * Read only from XML attributes; the programmatic constructor leaves it false, so the caller
     * must call load.
     */
    internal var autoload: Boolean = false

    val targeting: PWTargeting = PWTargeting()

    val isLoaded: Boolean
        get() = loadStatus == AdLoadStatus.Loaded

    /**
     * Reports an adLoadError event and returns null when no inner view has been created yet, which
     * happens before the first load.
     */
    internal fun conditionInnerAdView(): ViewGroup? =
        if (innerAdView == null) {
            PWNotifier.notifyEvent(
                "adLoadError", true, logContext, hashMapOf(
                    "error" to "ad internal representation not prepared"
                )
            )
            null
        } else {
            innerAdView
        }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        isForeground = true
        if (needsLoadOnForeground) {
            needsLoadOnForeground = false
            loadAdSlot()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        isForeground = false
        super.onPause(owner)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Observes the lifecycle only when the context implements LifecycleOwner. Assigning adUnitName
     * here goes through the setter, so a name given in XML configures the view before autoload
     * triggers load().
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        (context as? LifecycleOwner)?.let {
            it.lifecycle.addObserver(this)
        }


        context.theme.obtainStyledAttributes(
            attrs, R.styleable.PWViewAd, 0, 0
        ).apply {
            adUnitName = getString(R.styleable.PWViewAd_ad_unit_name)
            autoload = getBoolean(R.styleable.PWViewAd_autoload, false)
            // The typed array must be recycled after use; the values are read into properties
            // before that.
            recycle()
        }

        if (autoload) {
            load()
        }
    }

    /**
     * Skips XML attributes entirely; assigning the name through the setter configures the view
     * before the listener is attached.
     */
    constructor(
        context: Context?,
        adUnitName: String,
        listener: Listener? = null
    ) : super(context){
        (context as? LifecycleOwner)?.let {
            it.lifecycle.addObserver(this)
        }

        this.adUnitName = adUnitName
        this.listener = listener
    }

    /**
     * Snapshot of the current state that every validator receives, including the manual refresh
     * counters.
     */
    private fun makeAdPreconditionValidatorParams(): AdPreconditionValidatorParams = AdPreconditionValidatorParams(
        loadStatus,
        adUnitName,
        adUnit,
        adMode(),
        manualRefreshTimestamp,
        manualRefreshCount
    )

    /**
     * A missing name is looked up as an empty string and left to the validator to reject. On
     * rejection the status becomes Failed; the early returns below leave it at None instead.
     */
    internal open fun configureView() {
        adUnit = configProvider.adUnitAt(adUnitName ?: "")

        if (!configurePreconditionValidator.validate(
                makeAdPreconditionValidatorParams(),
                logContext
            )
        ) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        val name = adUnitName ?: return
        val adUnit = adUnit ?: return

        viewAdLoader = PWViewAdLoader(adUnit, adNetworkProvider)
        viewAdLoader?.setListener(createAdNetworkListener())
        viewAdLoader?.setSizeManager(createAdSizeManager())

        val loader = viewAdLoader ?: return

        // Falls back to a 0x0 size when the unit lists no sizes; network is null unless the loader
        // has exactly one network type.
        val size = adUnit.gadSizes?.firstOrNull() ?: PWAdSize(0, 0)
        val mode = adUnit.mode
        val network = loader.adNetworkTypes.singleOrNull()
        val interval = getRefreshIntervalSeconds(adUnit)
        val slotState = AdSlotState(
            name,
            size,
            mode,
            network,
            refreshCount = 0,
            refreshIntervalSeconds = interval ?: 0
        )
        analyticsManager = AdSlotAnalyticsManager(adSlotState = slotState)

        // Any loader with zero or several network types is logged as "bidding".
        val networkName = loader.adNetworkTypes.singleOrNull()?.serverName ?: "bidding"

        logContext = hashMapOf(
            "adMode" to adUnit.mode.name,
            "adName" to adUnit.name,
            "adNetwork" to networkName,
            "gadUnitId" to adUnit.gadUnitId,
            "appLovinUnitId" to (adUnit.appLovinUnitId ?: ""),
            "config targeting" to (adUnit.customTargets ?: mapOf())
        )

        loadStatus = AdLoadStatus.Prepared
    }

    protected fun removeInnerAdView() {
        val innerAdView = conditionInnerAdView() ?: return
        this.removeView(innerAdView)
    }

    /**
     * Detaches the view from a previous parent first, because Android's addView throws when the
     * child already has one; weight 1 with horizontal centering lets it fill the row.
     */
    protected fun addInnerView(innerAdView: ViewGroup) {
        (innerAdView.parent as? ViewGroup)?.removeView(innerAdView)
        innerAdView.let {
            addView(it)
            it.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                weight = 1f
            }
        }
    }

    /**
     * Shared by first load, manual refresh, auto refresh, onResume and didEndPresentingAd. It
     * cancels any pending auto refresh first, so only one timer is pending. Once the slot finishes
     * bidding, its callback passes slot.bid, possibly null, to the subclass.
     */
    private fun loadAdSlot() {
        if (loadStatus == AdLoadStatus.Destroyed) {
            return
        }

        val adUnit = this.adUnit ?: return

        RampAnalyticsLogger.shared.updateScreenOrientation(context.resources.configuration.orientation)
        this.invalidateLoad()
        analyticsManager?.trackFullAdLoadStart()

        this.requestTimestamp = PWNotifier.timestamp()

        val payload = logContext?.toMutableMap() ?: mutableMapOf()
        payload["requestTimestamp"] = this.requestTimestamp

        val slot = PWAdSlot(adUnit.name, configProvider, analyticsManager)
        slot.logContext = payload
        slot.load(context, getAdContents()) {
            this.analyticsManager?.trackAdNetworkAdLoadStart()
            loadInnerAdView(adUnit, slot.bid)
        }
    }

    internal abstract fun loadInnerAdView(adUnit: PWAdUnit, adBid: PWAdBid?)

    /**
     * Starts from the bid's own request builder when there is one, so bid data stays on the
     * request; mediators configure it before GAMRequestCreator merges the three targeting sources.
     */
    internal fun createGAMRequestBuilder(adBid: PWAdBid?): AdManagerAdRequest.Builder {
        val builder = adBid?.value ?: AdManagerAdRequest.Builder()

        mediatorsProvider.configureRequestBuilder(builder)

        return GAMRequestCreator().builder(
            builder, adUnit?.customTargets, loadTargeting, targeting
        )
    }

    protected abstract fun adMode(): PWAdMode
    protected abstract fun createInnerAdView(context: Context): ViewGroup?
    protected abstract fun destroyInnerAdView()

    open fun load() {
        this.load(PWLoadParams())
    }

    /**
     * Each call that passes validation creates a new inner view through the subclass and attaches
     * it before the status becomes Loading and the slot loads.
     */
    open fun load(params: PWLoadParams) {
        if (!loadPreconditionValidator.validate(makeAdPreconditionValidatorParams(), logContext)) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        loadTargeting = params.targeting
        innerAdView = createInnerAdView(context)
        innerAdView?.let { addInnerView(it) }
        logContext?.set("load targeting", loadTargeting ?: mapOf<String, String>())

        loadStatus = AdLoadStatus.Loading

        loadAdSlot()
    }

    /**
     * The view is removed only if loading ever began; then the subclass tears down its inner view.
     * A second call only emits adDestroyError.
     */
    fun destroy() {
        if (this.conditionDestroyedLoadStatus()) return

        if (loadStatus != AdLoadStatus.None) {
            removeView(innerAdView)
        }

        destroyInnerAdView()

        loadStatus = AdLoadStatus.Destroyed
    }

    /**
     * Fed into the validator params; the timestamp is in whole seconds, for example 1700000123456
     * ms becomes 1700000123.
     */
    private var manualRefreshTimestamp = 0L
    private var manualRefreshCount = 0

    /**
     * Counters are updated only after the three refresh preconditions pass, so a rejected refresh
     * does not count toward the limit.
     */
    fun refresh() {
        if (!refreshPreconditionValidator.validate(makeAdPreconditionValidatorParams(), logContext)) return

        manualRefreshCount += 1
        manualRefreshTimestamp = System.currentTimeMillis() / 1000

        analyticsManager?.trackRefresh()

        loadAdSlot()
    }

    internal fun scheduleLoad() {
        scheduleLoad(this.adUnit ?: return)
    }

    /**
     * A null or non-positive interval disables auto refresh; for example, 30 seconds schedules the
     * callback after 30000 ms. The weak reference lets a discarded view be collected while a timer
     * is pending.
     */
    private fun scheduleLoad(adUnit: PWAdUnit) {
        if (loadStatus == AdLoadStatus.Destroyed) return

        val intervalSeconds = getRefreshIntervalSeconds(adUnit) ?: return
        if (intervalSeconds <= 0) return

        val weakThis = WeakReference(this)
        // Reload right away in the foreground, otherwise defer until onResume.
        autoRefreshService.scheduleAutoRefresh(intervalSeconds * 1000) {
            weakThis.get()?.let {
                if (it.isForeground) {
                    it.analyticsManager?.trackRefresh()
                    it.loadAdSlot()
                } else {
                    it.needsLoadOnForeground = true
                }
            }
        }
    }

    /**
     * refresh.autoTime wins when present; for example, with no refresh block and autorefreshTime
     * 45, the interval is 45 seconds.
     */
    private fun getRefreshIntervalSeconds(adUnit: PWAdUnit): Int? {
        return adUnit.refresh?.autoTime ?: adUnit.autorefreshTime?.toInt()
    }

    private fun invalidateLoad() {
        autoRefreshService.invalidateLoad()
    }

    /**
     * Order matters: the log and analytics record the request before the status becomes Loaded and
     * the listener sees isLoaded true. No refresh is scheduled here; that waits for the
     * impression.
     */
    protected fun handleAdLoaded() {
        logLoadSuccess()
        analyticsManager?.trackAdNetworkAndFullAdLoadEnd(loadSuccessful = true)
        loadStatus = AdLoadStatus.Loaded
        listener?.onViewAdLoaded(this)
    }

    /**
     * Only a Loading view becomes Failed, so a failed refresh of a Loaded view keeps isLoaded
     * true; a retry is then scheduled with the normal interval.
     */
    private fun handleAdLoadFailed(error: PWError) {
        logLoadFailure(error.message ?: "")
        analyticsManager?.trackAdNetworkAndFullAdLoadEnd(loadSuccessful = false)
        if (loadStatus == AdLoadStatus.Loading) {
            loadStatus = AdLoadStatus.Failed
        }
        listener?.onViewAdFailedToLoad(this)
        scheduleLoad()
    }

    /**
     * Scheduling here makes the refresh interval count from the impression rather than from the
     * load.
     */
    protected fun handleAdImpression() {
        logImpression()
        listener?.onViewAdImpression(this)
        scheduleLoad()
    }

    protected fun handleAdPaid(revenue: PWAdRevenue) {
        analyticsManager?.trackAdLoadToImpression(revenue.value)
        revenueListener?.onViewAdRevenuePaid(this, revenue)
    }

    /**
     * By default it is a single GAM entry wrapping the inner view, or an empty list before any
     * load; subclasses may override it.
     */
    protected open fun getAdContents(): List<PWAd> {
        return innerAdView?.let {
            listOf(PWAd(PWAdNetworkType.GAM, it, null))
        } ?: listOf()
    }

    /**
     * Returns true and reports adDestroyError when the view was already destroyed, letting destroy
     * stop early.
     */
    private fun conditionDestroyedLoadStatus(): Boolean {
        if (loadStatus == AdLoadStatus.Destroyed) {
            PWNotifier.notifyEvent(
                "adDestroyError", true, logContext,
                hashMapOf("error" to "ad already destroyed")
            )

            return true
        }

        return false
    }

    /**
     * Callbacks hold the view weakly, so a network object that outlives the view does not keep it
     * alive; events after collection are dropped.
     */
    private fun createAdNetworkListener() = object : PWAdNetwork.AdListener {
        private val weakThis = WeakReference(this@PWViewAd)
        override fun onAdLoaded(ad: PWAd) {
            weakThis.get()?.handleAdLoaded()
        }

        override fun onAdLoadFailed(error: PWError) {
            weakThis.get()?.handleAdLoadFailed(error)
        }

        override fun onAdExpanded() {
            weakThis.get()?.let { it.listener?.onViewAdOpened(it) }
        }

        override fun onAdCollapsed() {
            weakThis.get()?.let { it.listener?.onViewAdClosed(it) }
        }

        override fun onAdClicked() {
            weakThis.get()?.let { it.listener?.onViewAdClicked(it) }
        }

        override fun onAdImpression() {
            weakThis.get()?.handleAdImpression()
        }

        override fun onAdPaid(revenue: PWAdRevenue) {
            weakThis.get()?.handleAdPaid(revenue)
        }
    }

    /**
     * Applies the dp size converted to pixels to the inner view, then passes the raw dp values to
     * setSize for this layout; innerAdView is read when the resize happens.
     */
    private fun createAdSizeManager() = object : PWAdNetwork.AdSizeManager {
        override fun resizeAdView(widthDp: Int, heightDp: Int) {
            innerAdView?.layoutParams = LinearLayout.LayoutParams(
                widthDp.dpToPx(context),
                heightDp.dpToPx(context)
            )

            this@PWViewAd.setSize(widthDp, heightDp)
        }
    }

    /**
     * Maps Google Mobile Ads callbacks onto the same handlers, wrapping the LoadAdError message in
     * a PWError; it holds the view weakly like the network listener.
     */
    protected fun createGAMAdListener(): AdListener {

        return object : AdListener() {
            private val weakThis = WeakReference(this@PWViewAd)
            override fun onAdLoaded() {
                weakThis.get()?.handleAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                weakThis.get()
                    ?.handleAdLoadFailed(PWError(error.message))
            }

            override fun onAdOpened() {
                weakThis.get()?.let {
                    it.listener?.onViewAdOpened(it)
                }
            }

            override fun onAdClosed() {
                weakThis.get()?.let {
                    it.listener?.onViewAdClosed(it)
                }
            }

            override fun onAdImpression() {
                weakThis.get()?.handleAdImpression()
            }

            override fun onAdClicked() {
                weakThis.get()?.let {
                    it.listener?.onViewAdClicked(it)
                }
            }
        }
    }

    /**
     * Duration is the timestamp difference: a request stamped 1000 that succeeds at 1350 logs 350
     * in PWNotifier's units.
     */
    internal fun logLoadSuccess() {
        val payload = logContext?.toMutableMap() ?: mutableMapOf()
        payload["requestTimestamp"] = requestTimestamp

        val time = PWNotifier.timestamp()
        PWNotifier.notifyEvent(
            "adNetworkRequestSuccess",
            false,
            payload,
            hashMapOf(
                "timestamp" to time,
                "duration" to time - requestTimestamp
            )
        )
    }

    private fun logLoadFailure(message: String) {
        val payload = logContext?.toMutableMap() ?: mutableMapOf()
        payload["requestTimestamp"] = requestTimestamp

        val time = PWNotifier.timestamp()
        PWNotifier.notifyEvent(
            "adNetworkRequestFail",
            true,
            payload,
            hashMapOf(
                "error" to message,
                "timestamp" to time,
                "duration" to time - requestTimestamp
            )
        )
    }

    private fun logImpression() {
        val payload = logContext?.toMutableMap() ?: mutableMapOf()
        payload["requestTimestamp"] = requestTimestamp

        val time = PWNotifier.timestamp()
        PWNotifier.notifyEvent(
            "adImpression",
            false,
            payload,
            hashMapOf("timestamp" to time)
        )
    }

    /**
     * Used only by refresh(); the listed preconditions check, in order, the unit's manual refresh
     * setting, the time since the last manual refresh and their count, and failures are reported
     * as adRefreshError.
     */
    internal var refreshPreconditionValidator: AdPreconditionValidator =
        AdPreconditionValidatorImpl(
            listOf<AdPrecondition<*>>(
                AdUnitManualRefreshPrecondition(),
                AdRefreshTimePrecondition(),
                AdRefreshCountPrecondition()
            ),
            "adRefreshError"
        )

    /**
     * A non-refresh presentation cancels the pending auto refresh and detaches the inner view from
     * this layout.
     */
    override fun willStartPresentingAd(presenter: PMAdViewPresenter, refresh: Boolean) {
        if (!refresh) {
            invalidateLoad()
            removeInnerAdView()
        }
    }

    /**
     * When the presenter is done and will not refresh, the inner view is reattached and a new slot
     * load starts; with no inner view, nothing happens.
     */
    override fun didEndPresentingAd(presenter: PMAdViewPresenter, willRefresh: Boolean) {
        if (!willRefresh) {
            val innerAdView = this.innerAdView ?: return

            addInnerView(innerAdView)
            loadAdSlot()
        }
    }
}
