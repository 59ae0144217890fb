package com.melrelix.playwiresdk.mediation

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * An app-supplied adapter for a demand partner, created through its no-argument constructor by
 * [com.melrelix.playwiresdk.RallavelSDK.setMediatorClassForMediatorType].
 */
interface PWAdMediator {
    fun initialize()
    fun clearExistingManualConsent(context: Context)
    fun setStartMuted(muted: Boolean, context: Context)
    fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder)
}
