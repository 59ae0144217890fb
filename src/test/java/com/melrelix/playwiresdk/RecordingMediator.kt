/*
 * Implements the mediator interface so tests can see what the SDK asks of it. Consent clears are
 * counted and each mute choice is appended to companion state shared by all instances, and each
 * request builder it configures gets mediator=recording.
 */
package com.melrelix.playwiresdk

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.mediation.PWAdMediator

/**
 * An app-supplied mediator that records what the SDK asks of it.
 */
class RecordingMediator : PWAdMediator {
    companion object {
        val muted = mutableListOf<Boolean>()
        var consentCleared = 0
    }

    override fun initialize() {}

    override fun clearExistingManualConsent(context: Context) {
        consentCleared++
    }

    override fun setStartMuted(muted: Boolean, context: Context) {
        RecordingMediator.muted.add(muted)
    }

    override fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder) {
        requestBuilder.addCustomTargeting("mediator", "recording")
    }
}
