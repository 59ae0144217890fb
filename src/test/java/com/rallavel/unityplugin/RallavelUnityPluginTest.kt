/*
 * Drives RallavelUnityPlugin's rewarded and rewarded-interstitial ad unit managers and checks what
 * they send to Unity, read from the messages UnityPlayer records. Each message goes to the
 * ForwardEvent method of RallavelSDKEvents with one JSON string naming the event and the ad unit
 * id, which sent() decodes. A full flow loads, waits until ready, shows, then waits for the closed
 * event, since the callbacks arrive later rather than within the calls.
 */
package com.rallavel.unityplugin

import com.melrelix.playwiresdk.TestSupport
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RallavelUnityPluginTest {
    @Before
    fun startUnity() {
        UnityPlayer.currentActivity = TestSupport.startedActivity()
        // Messages from earlier tests are cleared so sent() sees only this test's.
        UnityPlayer.clearSentMessages()
    }

    private fun sent(): List<JSONObject> = UnityPlayer.sentMessages().map {
        assertEquals(listOf("RallavelSDKEvents", "ForwardEvent"), it.take(2))
        JSONObject(it[2])
    }

    private fun assertFullFlow(prefix: String, id: String, isReady: () -> Boolean, show: () -> Unit) {
        TestSupport.waitUntil { isReady() }
        show()
        // Closed is the last event of a show, so once it arrives the full list can be compared in
        // order.
        TestSupport.waitUntil { sent().any { it.getString("event").endsWith("ClosedEvent") } }
        val events = sent()
        assertEquals(
            listOf("Loaded", "Opened", "RecordedImpression", "Earned", "Closed").map { "PW_On${prefix}Ad${it}Event" },
            events.map { it.getString("event") }
        )
        assertTrue(events.all { it.getString("adUnitId") == id })
        // Index 3 is the Earned event, which carries the reward.
        assertEquals("coins", events[3].getString("rewardType"))
        assertEquals(10, events[3].getInt("rewardAmount"))
        // A shown ad is used up, so the unit is not ready again until the reload below.
        assertFalse(isReady())
    }

    @Test
    fun rewardedLoadsShowsAndSendsEveryEventToUnity() {
        val manager = RallavelUnityPlugin.getRewardedAdUnitManager("rewarded")
        manager.setTargeting(mapOf("level" to "3"))
        manager.loadRewarded(null)
        assertFullFlow("Rewarded", "rewarded", { RallavelUnityPlugin.isRewardedReady("rewarded") }, manager::showRewarded)

        manager.loadRewarded(mapOf("round" to "2"))
        TestSupport.waitUntil { RallavelUnityPlugin.isRewardedReady("rewarded") }
    }

    @Test
    fun rewardedInterstitialLoadsShowsAndSendsEveryEventToUnity() {
        val id = "rewarded_interstitial"
        val manager = RallavelUnityPlugin.getRewardedInterstitialAdUnitManager(id)
        manager.setTargeting(mapOf("level" to "3"))
        manager.loadRewardedInterstitial(null)
        assertFullFlow("RewardedInterstitial", id, { RallavelUnityPlugin.isRewardedInterstitialReady(id) }, manager::showRewardedInterstitial)

        manager.loadRewardedInterstitial(mapOf("round" to "2"))
        TestSupport.waitUntil { RallavelUnityPlugin.isRewardedInterstitialReady(id) }
    }

    @Test
    fun unknownAdUnitIsNeverReadyAndNothingIsThrown() {
        RallavelUnityPlugin.getRewardedAdUnitManager("nope").loadRewarded(null)
        RallavelUnityPlugin.getRewardedInterstitialAdUnitManager("nope").loadRewardedInterstitial(null)
        RallavelUnityPlugin.getRewardedAdUnitManager("nope").showRewarded()
        // Lets posted callbacks run first, so a late answer for the unknown id would show in the
        // checks below.
        TestSupport.idle()
        assertFalse(RallavelUnityPlugin.isRewardedReady("nope"))
        assertFalse(RallavelUnityPlugin.isRewardedInterstitialReady("nope"))
    }

    @Test
    fun messagesAreOneJsonObjectWithTheRewardOnlyWhenGiven() {
        val plain = JSONObject(RallavelUnityMessageBuilder.build("PW_OnRewardedAdLoadedEvent", "a\"b"))
        assertEquals("PW_OnRewardedAdLoadedEvent", plain.getString("event"))
        assertEquals("a\"b", plain.getString("adUnitId"))
        // Only two keys are present because no reward fields are added without a reward, and the
        // quote in the id survives because the text is valid JSON.
        assertEquals(2, plain.length())

        val reward = JSONObject(RallavelUnityMessageBuilder.build("E", "r", AdReward("gems", 5)))
        assertEquals(listOf("E", "r", "gems", 5), listOf("event", "adUnitId", "rewardType", "rewardAmount").map { reward.get(it) })
    }
}
