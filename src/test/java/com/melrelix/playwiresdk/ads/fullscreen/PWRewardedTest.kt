/*
 * Runs the rewarded and rewarded-interstitial full-screen ads end to end under Robolectric. Each
 * test starts the SDK through TestSupport, builds an ad with a Recorder as listener, loads it on
 * the main looper, and then checks callback order, notifier log lines, request targeting,
 * analytics posts or the loader's choice. Recorder turns each listener and revenue callback into a
 * string, so a whole sequence is compared with one assertEquals. AmazonBidder keeps its on/off
 * switch and the last slot it saw in companion state, so a test that turns bidding on turns it off
 * again in finally.
 */
package com.melrelix.playwiresdk.ads.fullscreen

import android.content.Context
import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.melrelix.playwiresdk.PWAdMediatorType
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWAdUnitConfig
import com.melrelix.playwiresdk.PWCMPType
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.RecordingMediator
import com.melrelix.playwiresdk.TestSupport
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWLoadParams
import com.melrelix.playwiresdk.ads.fullscreen.rewarded.PWRewarded
import com.melrelix.playwiresdk.ads.fullscreen.rewardedinterstitial.PWRewardedInterstitial
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory.ValidationType
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.headerbidding.PWAdBidder
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.loader.PWAdLoader
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PWRewardedTest {
    /**
     * One instance per ad, so the events list holds only that ad's callbacks, in arrival order;
     * revenue is written as value and currency, and reward as type and amount.
     */
    class Recorder : PWFullScreenAd.Listener, PWFullScreenAd.RevenueListener {
        val events = mutableListOf<String>()
        override fun onFullScreenAdLoaded(ad: PWFullScreenAd) { events += "loaded" }
        override fun onFullScreenAdFailedToLoad(ad: PWFullScreenAd) { events += "failedToLoad" }
        override fun onFullScreenAdShowedFullScreenContent(ad: PWFullScreenAd) { events += "showed" }
        override fun onFullScreenAdFailedToShowFullScreenContent(ad: PWFullScreenAd) { events += "failedToShow" }
        override fun onFullScreenAdDismissedFullScreenContent(ad: PWFullScreenAd) { events += "dismissed" }
        override fun onFullScreenAdReward(ad: PWFullScreenAd, type: String, amount: Int) { events += "reward $type $amount" }
        override fun onFullScreenAdImpression(ad: PWFullScreenAd) { events += "impression" }
        override fun onFullScreenAdRevenuePaid(ad: PWFullScreenAd, revenue: PWAdRevenue) {
            events += "revenue ${revenue.value} ${revenue.currency}"
        }
    }

    /**
     * Registered for the Amazon server type in the bidder test. With bidding on it completes with
     * a bid whose builder adds amzn_b=bid1, priced 0.5; with bidding off it completes with null.
     */
    class AmazonBidder : PWAdBidder {
        companion object {
            var bidding = false
            var slot: String? = null
        }

        override fun requestBid(
            context: Context,
            serverConfig: PWAdServerConfig,
            adUnitConfig: PWAdUnitConfig,
            adContents: List<PWAd>,
            completion: (PWAdBid?) -> Unit
        ) {
            // Records the slot ID from the unit config it was given, so the test can check which
            // config the SDK passed in.
            slot = adUnitConfig.slotId
            completion(if (bidding) PWAdBid(AdManagerAdRequest.Builder().addCustomTargeting("amzn_b", "bid1"), 0.5) else null)
        }
    }

    /**
     * The exact sequence a fully shown ad must produce: revenue arrives between impression and
     * reward, and dismissed comes last.
     */
    private val shown = listOf("loaded", "showed", "impression", "revenue 0.0015 USD", "reward coins 10", "dismissed")

    /**
     * Waits only until the first callback arrives, then requires it to be exactly loaded, so a
     * failedToLoad or any extra early event fails the assertion; the default params add no
     * targeting.
     */
    private fun load(ad: PWFullScreenAd, recorder: Recorder, params: PWLoadParams = PWLoadParams()) {
        ad.load(params)
        TestSupport.waitUntil { recorder.events.isNotEmpty() }
        assertEquals(listOf("loaded"), recorder.events)
        assertTrue(ad.isLoaded)
    }

    /**
     * The revenue listener is attached before the load so the paid event is captured. After
     * dismissal the ad must no longer count as loaded.
     */
    private fun loadAndShow(ad: PWFullScreenAd, recorder: Recorder, show: () -> Unit) {
        ad.revenueListener = recorder
        load(ad, recorder)
        // A preloaded ad is shown later; its revenue still comes from the paid event.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS)
        // show is called only after the looper clock has moved 6 s, so any work that was delayed
        // at load time has already run.
        show()
        TestSupport.waitUntil { "dismissed" in recorder.events }
        assertEquals(shown, recorder.events)
        assertFalse(ad.isLoaded)
    }

    private fun requestOf(ad: PWFullScreenAd): AdRequest = (ad.adContent?.adObject as RewardedAd).request

    @Test
    fun rewardedLoadsShowsAndRewardsThroughGamAndAppLovin() {
        val activity = TestSupport.startedActivity()
        // Each pair maps a unit alias to the adNetwork value expected in the ad's log context, so
        // the same load, show and reward sequence is checked on both networks.
        for ((name, network) in listOf("rewarded" to "gam", "rewarded_applovin" to "appLovin")) {
            val recorder = Recorder()
            val ad = PWRewarded(activity, name, recorder)
            assertEquals(network, ad.logContext["adNetwork"])
            loadAndShow(ad, recorder) { ad.show() }
        }
    }

    @Test
    fun rewardedInterstitialLoadsShowsAndRewards() {
        val activity = TestSupport.startedActivity()
        val recorder = Recorder()
        val ad = PWRewardedInterstitial(activity, "rewarded_interstitial", recorder)
        loadAndShow(ad, recorder) { ad.show() }
    }

    @Test
    fun mistakesAreRefusedWithoutThrowing() {
        val activity = TestSupport.startedActivity()
        val recorder = Recorder()
        PWRewarded(activity, "no_such_unit", recorder).load()
        PWRewarded(activity, "rewarded", recorder).show()
        // reset returns the SDK to the unstarted state that start clears first, so the ad built
        // next is set up against an SDK that is not ready.
        RallavelSDK.reset()
        val early = PWRewarded(activity, "rewarded", recorder)
        early.load()
        TestSupport.idle()

        // Two init errors are expected, the second from the ad built after reset. Three load
        // errors must appear in this order, the last also from that ad. No listener callback fires
        // for any of the refused calls.
        val initErrors = TestSupport.notifierEvents("adInitError")
        assertEquals(2, initErrors.size)
        assertTrue(initErrors[1].contains("does not match RAMP"))
        val loadErrors = TestSupport.notifierEvents("adLoadError")
        assertEquals(3, loadErrors.size)
        assertTrue(loadErrors[0].contains("ad not prepared to be loaded"))
        assertTrue(loadErrors[1].contains("ad internal representation not prepared"))
        assertTrue(loadErrors[2].contains("does not match RAMP"))
        assertTrue(recorder.events.isEmpty())
        assertFalse(early.isLoaded)
    }

    @Test
    fun aLoadWhileLoadingIsRefusedAndANoFillFailsTheLoad() {
        val activity = TestSupport.startedActivity()
        val recorder = Recorder()
        val ad = PWRewarded(activity, "rewarded", recorder)
        // The second load runs while the first is still loading. It is refused at once and logs
        // one adLoadError before any waiting, and the first load still completes normally.
        ad.load()
        ad.load()
        assertEquals(1, TestSupport.notifierEvents("adLoadError").size)
        TestSupport.waitUntil { recorder.events.isNotEmpty() }
        assertEquals(listOf("loaded"), recorder.events)
        assertTrue(ad.isLoaded)

        val noFillRecorder = Recorder()
        // The nofill unit's load ends with only failedToLoad and one adNetworkRequestFail event.
        // The extra idle lets any trailing callbacks run before the assertions.
        val noFill = PWRewarded(activity, "rewarded_nofill", noFillRecorder)
        noFill.load()
        TestSupport.waitUntil { noFillRecorder.events.isNotEmpty() }
        TestSupport.idle()
        assertEquals(listOf("failedToLoad"), noFillRecorder.events)
        assertFalse(noFill.isLoaded)
        assertEquals(1, TestSupport.notifierEvents("adNetworkRequestFail").size)
    }

    @Test
    fun theRequestCarriesEveryTargetingLayerInPrecedenceOrder() {
        val activity = TestSupport.startedActivity()
        val sdk = RallavelSDK.asPWAdUnitConfigurationProviderInterface
        // Delegates everything to the SDK's provider but rebuilds the rewarded unit with
        // config-level targeting for k1 to k4, copying every other field unchanged, so the config
        // layer can be checked.
        val provider = object : PWAdConfigurationProviderInterface by sdk {
            override fun adUnitAt(name: String) = sdk.adUnitAt(name)?.run {
                val targets = mapOf("k1" to "config", "k2" to "config", "k3" to "config", "k4" to "config")
                PWAdUnit(
                    name, adUnitConfig, targets, mode, autorefreshTime, refresh, gadUnitId, appLovinUnitId,
                    appLovinRatio, gadSizes, includeNative, bidding, appLovinAppId
                )
            }
        }
        // RecordingMediator now stands for AppLovin; its configureRequestBuilder adds
        // mediator=recording, which is checked below.
        RallavelSDK.setMediatorClassForMediatorType(RecordingMediator::class, PWAdMediatorType.AppLovin)
        try {
            // test=true is expected to appear as app_test_ad=true, and cmp None as npa=1 in the
            // AdMob extras. The finally block sets test, cmp and the SDK targeting back so that
            // later tests start from those values.
            RallavelSDK.test = true
            RallavelSDK.cmp = PWCMPType.None
            RallavelSDK.targeting.add(mapOf("k1" to "sdk", "k2" to "sdk"))
            val recorder = Recorder()
            // The full constructor lets the overridden provider be injected; the other providers
            // and both validators are the ones the SDK itself supplies.
            val ad = PWRewarded(
                activity, "rewarded", recorder, provider,
                RallavelSDK.asPWAdMediatorsProviderInterface, RallavelSDK.asPWAdNetworkProviderInterface,
                AdPreconditionValidatorFactory.create(ValidationType.FULLSCREEN_CONFIGURE),
                AdPreconditionValidatorFactory.create(ValidationType.FULLSCREEN_LOAD)
            )
            ad.targeting.add(mapOf("k1" to "ad"))
            load(ad, recorder, PWLoadParams().withTargeting(mapOf("k1" to "load", "k2" to "load", "k3" to "load")))

            val request = requestOf(ad)
            val targeting = request.customTargeting
            // Traced per key: k1 is set by all four layers and ends as ad; k2 by config, SDK and
            // load and ends as sdk; k3 by config and load and ends as load; k4 only by config. So
            // the ad beats the SDK, the SDK beats the load params, and the load params beat the
            // unit config.
            assertEquals(
                listOf("ad", "sdk", "load", "config"),
                listOf("k1", "k2", "k3", "k4").map { targeting.getString(it) }
            )
            // No layer in this test sets sitecont_cat, yet it must still be present next to the
            // layered keys.
            assertEquals("games,puzzle", targeting.getString("sitecont_cat"))
            assertEquals("true", targeting.getString("app_test_ad"))
            assertEquals("recording", targeting.getString("mediator"))
            assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa"))
        } finally {
            RallavelSDK.test = false
            RallavelSDK.cmp = PWCMPType.GoogleUmp
            RallavelSDK.targeting.clear()
        }
    }

    @Test
    fun anAppRegisteredBidderAddsItsTargetingToTheRequest() {
        val activity = TestSupport.startedActivity()
        // The registration makes the SDK call AmazonBidder during the load. The flag lives in
        // shared companion state, hence the reset in finally.
        RallavelSDK.setBidderClassForServerType(AmazonBidder::class, PWAdServerType.Amazon)
        try {
            AmazonBidder.bidding = true
            val recorder = Recorder()
            val ad = PWRewarded(activity, "rewarded", recorder)
            load(ad, recorder)
            // The bidder received the rewarded unit's Amazon slot, and its bid targeting was
            // merged into the request without dropping the other keys.
            assertEquals("amzn-rewarded", AmazonBidder.slot)
            val targeting = requestOf(ad).customTargeting
            assertEquals("bid1", targeting.getString("amzn_b"))
            assertEquals("games,puzzle", targeting.getString("sitecont_cat"))
        } finally {
            AmazonBidder.bidding = false
        }
    }

    @Test
    fun analyticsFollowTheAdFromRequestToImpression() {
        val activity = TestSupport.startedActivity()
        // Posts already received are counted so that only those from this test's load and show are
        // looked at.
        val before = TestSupport.server.analyticsPosts().size
        val recorder = Recorder()
        val ad = PWRewarded(activity, "rewarded", recorder)
        loadAndShow(ad, recorder) { ad.show() }

        val events = listOf("adRequest", "adResponse", "adLoadDuration", "adImpression", "adLoadToImpression")
        var byEvent: Map<String, JSONObject> = emptyMap()
        // Posts arrive asynchronously, so the looper is driven until some request key for the
        // rewarded alias has all five events. Within a group each event name maps to its last
        // post.
        TestSupport.waitUntil {
            byEvent = TestSupport.server.analyticsPosts().drop(before).map(::JSONObject)
                .filter { it.optString("adUnitAlias") == "rewarded" }
                .groupBy { it.getString("requestKey") }.values
                .map { posts -> posts.associateBy { it.getString("event") } }
                .firstOrNull { it.keys.containsAll(events) } ?: emptyMap()
            byEvent.isNotEmpty()
        }
        for (event in listOf("adRequest", "adResponse", "adImpression")) {
            assertEquals("Rewarded", byEvent.getValue(event).getString("adMode"))
        }
        assertTrue(byEvent.getValue("adResponse").getBoolean("success"))
        // The impression's revenue must equal the paid value the ad reported; the durations are
        // only required to be non-negative because real timings vary.
        assertEquals(0.0015, byEvent.getValue("adImpression").getDouble("revenue"), 1e-9)
        assertTrue(byEvent.getValue("adLoadDuration").getLong("fullAdLoadMs") >= 0)
        assertTrue(byEvent.getValue("adLoadDuration").getLong("adNetworkLoadMs") >= 0)
        assertTrue(byEvent.getValue("adLoadToImpression").getLong("durationMs") >= 0)
    }

    @Test
    fun theLoaderChoosesTheHighestReportedRevenueElseTheFirstLoaded() {
        val unpriced = PWAd(PWAdNetworkType.GAM, "gam", null)
        val low = PWAd(PWAdNetworkType.APP_LOVIN, "low", 0.1)
        val high = PWAd(PWAdNetworkType.APP_LOVIN, "high", 0.7)
        // chooseAd skips null entries and picks the highest reported revenue: 0.7 beats 0.1 and
        // also beats an earlier unpriced ad. With no prices it picks the first non-null entry, and
        // an all-null or empty list yields null.
        assertSame(high, PWAdLoader.chooseAd(listOf(null, unpriced, low, high)))
        assertSame(unpriced, PWAdLoader.chooseAd(listOf(null, unpriced, PWAd(PWAdNetworkType.GAM, "other", null))))
        assertNull(PWAdLoader.chooseAd(listOf(null, null)))
        assertNull(PWAdLoader.chooseAd(emptyList()))
    }
}
