/*
 * Checks the precondition rules on their own, without loading an ad. A validator chain stops at
 * its first failure and logs that failure once under the chain's event name. The mode,
 * SDK-readiness and GAM ID rules each return Satisfied or a Failure holding a map of details. unit
 * and config build a minimal PWAdUnit and PWConfig with almost every field null or empty.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWAppConfig
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.TestSupport
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionResult.Failure
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionResult.Satisfied
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.InitializationState
import unnamed.InitializationStateProviderInterface

@RunWith(RobolectricTestRunner::class)
class AdPreconditionRulesTest {
    /**
     * The GAM ID rule passes with this value, so it has to match the application ID in the test
     * manifest.
     */
    private val manifestGamId = "ca-app-pub-0000000000000000~0000000000"

    private fun unit(mode: PWAdMode) =
        PWAdUnit("u", emptyArray(), null, mode, null, null, "/1/u", null, null, null, false, false, null)

    private fun config(gamAppId: String?) = PWConfig(null, null, null, PWAppConfig(gamAppId, null, null, null), null)

    @Test
    fun theValidatorReportsOnlyTheFirstFailingCondition() {
        var laterChecked = false
        val first = object : AdPrecondition<Unit> {
            override fun check(params: Unit) = Failure(mapOf("error" to "first"))
        }
        val later = object : AdPrecondition<Unit> {
            override fun check(params: Unit): AdPreconditionResult {
                laterChecked = true
                return Failure(mapOf("error" to "later"))
            }
        }
        val params = AdPreconditionValidatorParams(AdLoadStatus.None, adUnit = unit(PWAdMode.Rewarded), mode = PWAdMode.Rewarded)
        // The first two rules pass for a Rewarded unit requested in Rewarded mode, so first is the
        // earliest failure and later must never be checked.
        val chain = listOf(AdUnitPrecondition(), AdModePrecondition(), first, later)
        assertFalse(AdPreconditionValidatorImpl(chain, "ruleEvent").validate(params, mapOf("adName" to "u")))
        assertFalse(laterChecked)
        // Only the first failure is logged, and its line carries both the passed log context and
        // the failure's details.
        val reported = TestSupport.notifierEvents("ruleEvent")
        assertEquals(1, reported.size)
        assertTrue(reported[0].contains("adName=u") && reported[0].contains("error=first"))

        // After reset the load chain from the factory fails, and the single failure it logs is the
        // GAM ID mismatch.
        RallavelSDK.reset()
        val load = AdPreconditionValidatorFactory.create(AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_LOAD)
        assertFalse(load.validate(AdPreconditionValidatorParams(AdLoadStatus.Loading, mode = PWAdMode.Rewarded)))
        val loadErrors = TestSupport.notifierEvents("adLoadError")
        assertEquals(1, loadErrors.size)
        assertTrue(loadErrors[0].contains("does not match RAMP"))
    }

    @Test
    fun modeReadinessAndGamIdRulesGuardFullScreenAds() {
        val mode = AdModePrecondition()
        assertEquals(Satisfied, mode.check(AdModePreconditionParams(unit(PWAdMode.Rewarded), PWAdMode.Rewarded)))
        // A null requested mode fails as mode not set. A mismatched unit fails with both the
        // required mode and the configured mode named.
        assertEquals(Failure(mapOf("error" to "mode not set")), mode.check(AdModePreconditionParams(unit(PWAdMode.Rewarded), null)))
        assertEquals(
            Failure(mapOf("error" to "wrong adUnit mode", "mode required" to "Rewarded", "mode present in config" to "RewardedInterstitial")),
            mode.check(AdModePreconditionParams(unit(PWAdMode.RewardedInterstitial), PWAdMode.Rewarded))
        )
        assertTrue(mode.check(AdModePreconditionParams(null, PWAdMode.Rewarded)) is Failure)

        // Runs the readiness rule over every InitializationState and expects only READY to pass; a
        // newly added state is covered automatically.
        for (state in InitializationState.entries) {
            val provider = object : InitializationStateProviderInterface {
                override fun getInitializationState() = state
            }
            val result = SDKReadyAdPrecondition(provider).check(Unit)
            assertEquals(state.name, state == InitializationState.READY, result == Satisfied)
        }

        val context = RuntimeEnvironment.getApplication()
        assertEquals(Satisfied, GamIdMatchAdPrecondition(context, config(manifestGamId)).check(Unit))
        assertEquals(
            Failure(mapOf("error" to "GAD APPLICATION_ID in AndroidManifest ($manifestGamId) does not match RAMP (ca-app-pub-1~1)")),
            GamIdMatchAdPrecondition(context, config("ca-app-pub-1~1")).check(Unit)
        )
        // An empty configured ID and a missing config both fail too, not only an ID that differs.
        assertTrue(GamIdMatchAdPrecondition(context, config("")).check(Unit) is Failure)
        assertTrue(GamIdMatchAdPrecondition(context, null).check(Unit) is Failure)
    }
}
