/*
 * Drives PWBannerView through load, auto and manual refresh, pause and resume, destroy and failure
 * under Robolectric. The main looper clock is advanced by hand, so refresh intervals can be hit to
 * the second. Events counts listener callbacks and keeps every revenue report, and loadedBanner
 * treats the first revenue report as a sign that the first load and impression are done. The last
 * test checks PWViewAdAutoRefreshService alone: it holds one pending refresh, and invalidateLoad
 * cancels it.
 */
package com.melrelix.playwiresdk.ads.view

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWBannerRefresh
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.TestSupport
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionResult
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorParams
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshCountPrecondition
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshCountPreconditionParams
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshTimePrecondition
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshTimePreconditionParams
import com.melrelix.playwiresdk.ads.view.banner.PWBannerView
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PWBannerViewTest {
    /**
     * JUnit builds a new instance for each test, so each test starts the SDK afresh with its own
     * activity.
     */
    private val activity = TestSupport.startedActivity()
    private val events = Events()
    /**
     * Passed only to onPause and onResume; its lifecycle getter throws, so the test passes only
     * while those callbacks never read it.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle: Lifecycle get() = error("unused")
    }

    class Events : PWViewAd.Listener, PWViewAd.RevenueListener {
        var loaded = 0
        var failed = 0
        var impressions = 0
        val revenue = mutableListOf<PWAdRevenue>()
        override fun onViewAdLoaded(ad: PWViewAd) { loaded++ }
        override fun onViewAdFailedToLoad(ad: PWViewAd) { failed++ }
        override fun onViewAdImpression(ad: PWViewAd) { impressions++ }
        override fun onViewAdRevenuePaid(ad: PWViewAd, revenue: PWAdRevenue) { this.revenue += revenue }
    }

    /**
     * Advances the main looper clock and runs every task that falls due within that span.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    /**
     * Converts dp to pixels at the test display density, rounded so layout sizes can be compared
     * exactly.
     */
    private fun px(dp: Int) = (dp * activity.resources.displayMetrics.density).roundToInt()

    private fun loadedBanner(name: String = "banner") = PWBannerView(activity, name, events).apply {
        revenueListener = events
        load()
        TestSupport.waitUntil { events.revenue.isNotEmpty() }
    }

    /**
     * The banner holds one container whose first child is the network view.
     */
    private fun PWBannerView.networkView() = (getChildAt(0) as ViewGroup).getChildAt(0)

    @Test
    fun bannerLoadsShowsAndRefreshesAfterItsIntervalHeldWhilePaused() {
        val banner = PWBannerView(activity, "banner", events).apply { revenueListener = events }
        // A unit name given in the constructor prepares the view at once; an unnamed view stays
        // None, as a later test shows.
        assertEquals(AdLoadStatus.Prepared, banner.loadStatus)
        banner.load()
        assertEquals(AdLoadStatus.Loading, banner.loadStatus)
        TestSupport.waitUntil { events.revenue.isNotEmpty() }

        assertEquals(AdLoadStatus.Loaded, banner.loadStatus)
        assertEquals(1 to 1, events.loaded to events.impressions)
        assertEquals("USD", events.revenue.single().currency)
        val inner = banner.getChildAt(0)
        assertTrue(banner.networkView() is AdManagerAdView)
        // The container is sized to the unit's 320x50 dp, converted to pixels.
        assertEquals(px(320) to px(50), inner.layoutParams.width to inner.layoutParams.height)

        // Auto-refresh fires at 30 s: after 29 s there is no reload, and one more second brings a
        // second load and impression.
        idleFor(29)
        assertEquals(1, events.loaded)
        idleFor(1)
        TestSupport.waitUntil { events.impressions == 2 }
        assertEquals(2, events.loaded)

        // While paused, 31 s pass with no refresh. Resume then triggers the held refresh without
        // any further clock advance.
        banner.onPause(owner)
        idleFor(31)
        TestSupport.idle()
        assertEquals(2, events.loaded)
        banner.onResume(owner)
        TestSupport.waitUntil { events.loaded == 3 }
    }

    @Test
    fun bannerFromXmlAttributesLoadsByItself() {
        // autoload=true makes the XML constructor start the load itself, so the status is Loading
        // without any call to load.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.ad_unit_name, "banner")
            .addAttribute(R.attr.autoload, "true")
            .build()
        val banner = PWBannerView(activity, attrs)
        assertEquals("banner", banner.adUnitName)
        assertEquals(AdLoadStatus.Loading, banner.loadStatus)
        TestSupport.waitUntil { banner.isLoaded }
        assertTrue(banner.networkView() is AdManagerAdView)
    }

    @Test
    fun manualRefreshNeedsAManualTimeWaitsForItAndKeepsTheCountCap() {
        // banner_auto allows no manual refresh, so refresh is refused with one adRefreshError.
        PWBannerView(activity, "banner_auto").refresh()
        assertTrue(TestSupport.notifierEvents("adRefreshError").single().contains("can not be manually refreshed"))

        val banner = loadedBanner()
        // The first manual refresh reloads. The second, right after it, is refused as early called
        // and logs the second adRefreshError.
        banner.refresh()
        TestSupport.waitUntil { events.loaded == 2 }
        banner.refresh()
        TestSupport.idle()
        assertEquals(2, events.loaded)
        assertTrue(TestSupport.notifierEvents("adRefreshError").last().contains("early called"))

        // Shifts the stored refresh time 31 s back, as if that much time had passed.
        val validator = banner.refreshPreconditionValidator
        // Wraps the real validator and changes only a copy of its params, so every other rule
        // still runs as before.
        banner.refreshPreconditionValidator = object : AdPreconditionValidator {
            override fun validate(params: AdPreconditionValidatorParams?, logContext: Map<String, Any>?) =
                validator.validate(params?.let { it.copy(manualRefreshTimestamp = it.manualRefreshTimestamp - 31) }, logContext)
        }
        // With 31 s apparently elapsed the refresh goes through and loads a third ad, and the
        // error count stays at 2.
        banner.refresh()
        TestSupport.waitUntil { events.loaded == 3 }
        assertEquals(2, TestSupport.notifierEvents("adRefreshError").size)

        val unit = PWAdUnit(
            "capped", emptyArray(), null, PWAdMode.Banner, null, PWBannerRefresh(30, 30, 2),
            "/1/capped", null, null, null, false, false, null
        )
        // Refresh timestamps are whole seconds since the epoch, matching the 31 s shift above.
        val now = System.currentTimeMillis() / 1000
        fun time(stamp: Long) = AdRefreshTimePrecondition().check(AdRefreshTimePreconditionParams(unit, stamp))
        fun count(done: Int) = AdRefreshCountPrecondition().check(AdRefreshCountPreconditionParams(unit, done))
        // With this refresh setting the time rule passes 31 s after the stored time and fails at
        // 25 s, and the count rule passes after 1 refresh and fails at 2.
        assertEquals(AdPreconditionResult.Satisfied, time(now - 31))
        assertTrue(time(now - 25) is AdPreconditionResult.Failure)
        assertEquals(AdPreconditionResult.Satisfied, count(1))
        assertTrue(count(2) is AdPreconditionResult.Failure)
    }

    @Test
    fun aPaidEventAfterAnOverlappingReloadIsCreditedToTheNewestAd() {
        // Calls the GAM view's own listeners directly to simulate two more loads and one paid
        // event.
        val gam = loadedBanner().networkView() as AdManagerAdView
        // Two more ads load 3 s apart and the first of them is never paid for.
        gam.adListener!!.onAdLoaded()
        idleFor(3)
        gam.adListener!!.onAdLoaded()
        idleFor(3)
        gam.onPaidEventListener!!.onPaidEvent(AdValue(1, "USD", 2500L))
        idleFor(5)
        // The first load keeps its 0.0015, the unpaid middle load is reported with 0.0, and the
        // paid event of 2500 micros, that is 0.0025, goes to the newest load.
        assertEquals(listOf(0.0015, 0.0, 0.0025), events.revenue.map { it.value })
    }

    @Test
    fun destroyRemovesAndDestroysTheNetworkViewOnlyOnce() {
        val banner = loadedBanner()
        val gam = banner.networkView() as AdManagerAdView
        // destroy removes the container, destroys the GAM view and sets Destroyed. A second
        // destroy only logs adDestroyError, and no refresh runs in the 31 s that would otherwise
        // trigger one.
        banner.destroy()
        assertEquals(0, banner.childCount)
        assertTrue(gam.isDestroyed)
        assertEquals(AdLoadStatus.Destroyed, banner.loadStatus)

        banner.destroy()
        assertEquals(1, TestSupport.notifierEvents("adDestroyError").size)
        idleFor(31)
        TestSupport.idle()
        assertEquals(1, events.loaded)
    }

    @Test
    fun aUnitWithoutSizesAnUnknownUnitOrAnUnconfiguredViewFails() {
        // Setting adUnitName on an unnamed view prepares it at once; a unit with no sizes fails
        // there with an adInitError.
        val noSize = PWBannerView(activity).apply { adUnitName = "banner_nosize" }
        assertEquals(AdLoadStatus.Failed, noSize.loadStatus)
        assertTrue(TestSupport.notifierEvents("adInitError").single().contains("adUnit not contains sizes"))

        assertEquals(AdLoadStatus.Failed, PWBannerView(activity, "no_such_unit").loadStatus)
        assertEquals(2, TestSupport.notifierEvents("adInitError").size)

        // With no unit name the view stays None, and load then fails it and logs an adLoadError.
        val unnamed = PWBannerView(activity)
        assertEquals(AdLoadStatus.None, unnamed.loadStatus)
        unnamed.load()
        assertEquals(AdLoadStatus.Failed, unnamed.loadStatus)
        assertEquals(1, TestSupport.notifierEvents("adLoadError").size)
    }

    @Test
    fun aFailedFirstLoadFailsTheViewAndIsRetriedAfterTheInterval() {
        val banner = PWBannerView(activity, "banner", events)
        banner.load()
        (banner.networkView() as AdManagerAdView).adUnitId = ""
        TestSupport.waitUntil { events.failed == 1 }
        assertEquals(AdLoadStatus.Failed, banner.loadStatus)
        assertFalse(banner.isLoaded)

        // A failed first load is still retried after the 30 s interval; the retry fails the same
        // way, and nothing ever loads.
        idleFor(30)
        TestSupport.waitUntil { events.failed == 2 }
        assertEquals(0, events.loaded)
    }

    @Test
    fun nativeBannerShowsTheNativeLayout() {
        val banner = PWBannerView(activity, "banner_native", events).apply { revenueListener = events }
        banner.load()
        // The native unit makes a NativeAdView the banner's only child and sizes the banner itself
        // to 300x250 dp.
        TestSupport.waitUntil { banner.getChildAt(0) is NativeAdView && events.revenue.isNotEmpty() }
        val native = banner.getChildAt(0) as NativeAdView
        assertEquals(1, banner.childCount)
        assertEquals("Stand-in headline", native.findViewById<TextView>(R.id.pw_native_headline)?.text.toString())
        assertEquals(px(300) to px(250), banner.layoutParams.width to banner.layoutParams.height)
        assertEquals(1, events.impressions)
    }

    @Test
    fun appLovinBannerLoadsAMaxBannerView() {
        val banner = loadedBanner("banner_applovin")
        assertEquals(1 to 1, events.loaded to events.impressions)
        // The AppLovin unit puts a MaxAdView in the container, with the BANNER format.
        assertEquals(MaxAdFormat.BANNER, (banner.networkView() as MaxAdView).format)
    }

    @Test
    fun autoRefreshServiceHoldsOnePendingRefreshAndCancelsIt() {
        // A second schedule replaces the still pending first one, so only second runs.
        // invalidateLoad then drops the pending third task, which has still not run after 2 s.
        val service = PWViewAdAutoRefreshService()
        val ran = mutableListOf<String>()
        service.scheduleAutoRefresh(1000) { ran += "first" }
        service.scheduleAutoRefresh(1000) { ran += "second" }
        idleFor(1)
        assertEquals(listOf("second"), ran)

        service.scheduleAutoRefresh(1000) { ran += "third" }
        service.invalidateLoad()
        idleFor(2)
        assertEquals(listOf("second"), ran)
    }
}
