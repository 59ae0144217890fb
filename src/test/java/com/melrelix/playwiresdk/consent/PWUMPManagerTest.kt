/*
 * Runs PWUMPManager.requestConsent on the UMP consent platform under Robolectric, with debug
 * settings that force an EEA location and add a test device. It then checks both the Boolean
 * passed to the callback and the consent status the platform keeps. afterCall runs right after
 * requestConsent returns and before the wait for the callback, so it sees the state at that
 * moment.
 */
package com.melrelix.playwiresdk.consent

import android.app.Activity
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.melrelix.playwiresdk.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PWUMPManagerTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val information = UserMessagingPlatform.getConsentInformation(activity)

    private fun requestConsent(reset: Boolean, afterCall: () -> Unit = {}): Boolean? {
        val builder = PWUMPDebug.PWUMPDebugBuilder(activity)
            .forcingEEALocation()
            .addTestDeviceHashedId("TEST-DEVICE")
        if (reset) builder.resettingInfo()
        var result: Boolean? = null
        PWUMPManager().apply { debug = builder.build() }.requestConsent(activity) { result = it }
        afterCall()
        TestSupport.waitUntil { result != null }
        return result
    }

    @After
    fun tearDown() {
        // The failing mode set by one test is switched off after each test so it does not carry
        // into the next.
        UserMessagingPlatform.setFailRequests(false)
    }

    @Test
    fun requestConsentResetsStoredConsentOnlyWhenAskedAndGathersIt() {
        // With a reset, the stored status reads UNKNOWN just after the call, and without one, the
        // OBTAINED from the first request is still there.
        assertEquals(true, requestConsent(reset = true) {
            assertEquals(ConsentStatus.UNKNOWN, information.consentStatus)
        })
        assertEquals(ConsentStatus.OBTAINED, information.consentStatus)

        assertEquals(true, requestConsent(reset = false) {
            assertEquals(ConsentStatus.OBTAINED, information.consentStatus)
        })
    }

    @Test
    fun aFailingConsentPlatformReportsFalse() {
        UserMessagingPlatform.setFailRequests(true)
        assertEquals(false, requestConsent(reset = false))
    }
}
