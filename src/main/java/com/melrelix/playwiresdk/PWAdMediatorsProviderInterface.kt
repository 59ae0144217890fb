/*
 * Registers a mediator class for each partner type and lets the provider add settings to GAM
 * request builders.
 */
package com.melrelix.playwiresdk

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.mediation.PWAdMediator
import kotlin.reflect.KClass

interface PWAdMediatorsProviderInterface {
    fun setMediatorClassForMediatorType(mediatorClass: KClass<out PWAdMediator>, mediatorType: PWAdMediatorType)
    fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder)
}
