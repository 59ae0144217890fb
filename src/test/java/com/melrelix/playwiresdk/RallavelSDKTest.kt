/*
 * Robolectric tests of RallavelSDK start-up against the TestSupport server. They cover a
 * successful start, the refusal of a second start, failure and retry with bad configs, consent and
 * mute reaching mediators, and how config file metadata is built from bundle keys. Starts finish
 * asynchronously, so the tests poll with waitUntil before asserting.
 */
package com.melrelix.playwiresdk

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.melrelix.playwiresdk.config.PWConfigFileMetadata
import com.melrelix.playwiresdk.init.PWInitError
import com.melrelix.playwiremobile.RallavelMobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.InitializationState

@RunWith(RobolectricTestRunner::class)
class RallavelSDKTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun startLoadsTheConfigAndInitializesEveryPart() {
        // The analytics post count is taken before starting so that earlier posts are skipped when
        // the events are checked.
        val before = TestSupport.server.analyticsPosts().size
        var mainThread = false
        RallavelSDK.reset()
        var result: Pair<Boolean, PWInitError?>? = null
        RallavelSDK.start(TestSupport.PUBLISHER, TestSupport.APP, activity) { success, error ->
            mainThread = Looper.myLooper() == Looper.getMainLooper()
            result = success to error
        }
        // start calls back asynchronously, so the test polls until the callback has stored its
        // result.
        TestSupport.waitUntil { result != null }

        assertEquals(true to null, result)
        assertTrue(mainThread)
        assertEquals(InitializationState.READY, RallavelSDK.initializationState)
        assertTrue(RallavelSDK.isRallavelMobileInitialized)
        assertTrue(RallavelMobileAds.isInitialized)
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized)
        assertTrue(TestSupport.notifierEvents("gamInit").isEmpty())
        assertTrue(RallavelSDK.adUnitNames().contains(PWAdMode.Rewarded to "rewarded"))
        assertTrue(RallavelSDK.adUnitNames().contains(PWAdMode.Banner to "banner"))
        // Pins the number of units in the served config, so editing that config needs this count
        // updated.
        assertEquals(13, RallavelSDK.adUnitNames().size)
        assertEquals("Amazon", RallavelSDK.serverConfigAt("Amazon")?.name)
        assertEquals(1, TestSupport.notifierEvents("adNetworksRegistration").size)
        assertEquals(1, TestSupport.notifierEvents("bidderNetworkRegistration").size)
        // Analytics posts go out asynchronously, so the test waits for both start events and then
        // expects them in order: configRequest, then configResponse.
        TestSupport.waitUntil { TestSupport.server.analyticsPosts().size >= before + 2 }
        val events = TestSupport.server.analyticsPosts().drop(before)
        assertTrue(events[0].contains("\"event\":\"configRequest\""))
        assertTrue(events[1].contains("\"event\":\"configResponse\"") && events[1].contains("\"success\":true"))
    }

    @Test
    fun aSecondStartIsRefusedAsDone() {
        assertTrue(TestSupport.start(activity).first)
        val (success, error) = TestSupport.startAgain(activity)
        assertFalse(success)
        assertTrue(error is PWInitError.InitDone)
        assertEquals(InitializationState.READY, RallavelSDK.initializationState)
    }

    @Test
    fun aFailedStartLeavesFailedAndCanBeRetried() {
        // With no config to fetch, the download fails, so the error is ConfigLoadFailed and no
        // config is kept.
        val missing = TestSupport.start(activity, publisher = "pub-missing")
        assertTrue(missing.second is PWInitError.ConfigLoadFailed)
        assertEquals(InitializationState.FAILED, RallavelSDK.initializationState)
        assertNull(RallavelSDK.config)

        val malformed = TestSupport.startAgain(activity, publisher = "pub-malformed")
        assertTrue(malformed.second is PWInitError.ConfigParseFailed)

        // An unknown unit name makes PWAdMode.valueOf throw; the JSON parser turns that into null,
        // and the loader turns it into ConfigParseFailed.
        val unknownUnit = TestSupport.startAgain(activity, publisher = "pub-unknown-unit")
        assertTrue(unknownUnit.second is PWInitError.ConfigParseFailed)

        // After these failures the same SDK still starts with a good config, so FAILED is not a
        // final state.
        assertEquals(true to null, TestSupport.startAgain(activity))
        assertEquals(InitializationState.READY, RallavelSDK.initializationState)
    }

    @Test
    fun consentClearsMediatorsAndSetMutedReachesThemOnlyOnceReady() {
        RecordingMediator.muted.clear()
        // Registering before start lets the SDK create the recording mediator, whose class-level
        // records capture consent clearing and mute calls.
        RallavelSDK.setMediatorClassForMediatorType(RecordingMediator::class, PWAdMediatorType.AppLovin)
        RallavelSDK.reset()
        RallavelSDK.setMuted(false, activity)
        assertTrue(RecordingMediator.muted.isEmpty())
        // Forcing the app muted lets the test see start apply the earlier unmuted setting.
        MobileAds.setAppMuted(true)

        // consentCleared is compared with its value before the start, because earlier tests may
        // already have raised it.
        val cleared = RecordingMediator.consentCleared
        TestSupport.start(activity)
        assertTrue(RecordingMediator.consentCleared > cleared)
        assertFalse(MobileAds.isAppMuted())
        assertEquals(false, RecordingMediator.muted.lastOrNull())
        RallavelSDK.setMuted(true, activity)
        assertTrue(MobileAds.isAppMuted())
        RallavelSDK.setMuted(false, activity)
        assertFalse(MobileAds.isAppMuted())
        assertEquals(false, RecordingMediator.muted.last())
    }

    @Test
    fun configFileMetadataFallsBackToRampProductionAndTheDefaultBranch() {
        // The private builder is reached through reflection so that its fallbacks can be tested
        // without running start.
        val construct = RallavelSDK::class.java.getDeclaredMethod(
            "constructConfigFileMetadata", Bundle::class.java, String::class.java, String::class.java
        ).apply { isAccessible = true }
        fun metadata(bundle: Bundle, appId: String) = construct.invoke(RallavelSDK, bundle, "key", appId) as PWConfigFileMetadata

        // An empty bundle gives Ramp production, and an app id without a colon gets the branch
        // "config".
        val defaults = metadata(Bundle(), "repo")
        assertEquals(PWConfigFileMetadata.Backend.Ramp, defaults.type)
        assertEquals(PWConfigFileMetadata.RampEnvironment.Production, defaults.rampEnvironment)
        assertEquals("repo" to "config", defaults.configRepo to defaults.configBranch)
        assertFalse(defaults.localFile)

        // Lower-case "git" and "staging" select Git and Staging. "repo:branch" is split at the
        // colon, yet the path uses the PWInitGitBranch value.
        val set = metadata(Bundle().apply {
            putString("PWInitBackend", "git")
            putString("PWInitRampEnvironment", "staging")
            putString("PWInitGitBranch", "feature")
            putString("PWInitGitToken", "secret")
        }, "repo:branch")
        assertEquals(PWConfigFileMetadata.Backend.Git, set.type)
        assertEquals(PWConfigFileMetadata.RampEnvironment.Staging, set.rampEnvironment)
        assertEquals("repo" to "branch", set.configRepo to set.configBranch)
        assertEquals("/git/repo/feature/key.json", set.path)

        val unknown = metadata(Bundle().apply {
            putString("PWInitBackend", "ftp")
            putString("PWInitRampEnvironment", "")
        }, "repo")
        assertSame(PWConfigFileMetadata.Backend.Ramp, unknown.type)
        assertSame(PWConfigFileMetadata.RampEnvironment.Production, unknown.rampEnvironment)
        // The Ramp path is environment, then key, then app id, as in /production/key/repo.json.
        assertEquals("/production/key/repo.json", unknown.path)
    }
}
