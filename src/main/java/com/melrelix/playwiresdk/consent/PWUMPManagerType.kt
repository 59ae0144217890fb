package com.melrelix.playwiresdk.consent

import android.app.Activity
import com.melrelix.playwiresdk.PWCMPType
import com.melrelix.playwiresdk.RallavelSDK
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

interface PWUMPManagerType {
    fun requestConsent(activity: Activity, onComplete: ((Boolean) -> Unit)?)

    /**
     * Gathers consent through UMP when it is the SDK's consent platform; UMP then holds the
     * consent, so what mediators were given by hand is cleared.
     */
    suspend fun runCmpBlock(activity: Activity) {
        if (RallavelSDK.cmp != PWCMPType.GoogleUmp) return
        suspendCoroutine { continuation ->
            requestConsent(activity) { continuation.resume(it) }
        }
        RallavelSDK.clearExistingConsentForDemand(activity)
    }
}
