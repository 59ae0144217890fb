/*
 * Registers each supported ad network through the registration service and reports every network's
 * registration result in one notifier event, keyed by network name.
 */
package com.melrelix.playwiresdk.init

import android.content.Context
import com.melrelix.playwiresdk.PWNotifier
import com.melrelix.playwiresdk.headerbidding.PWAdNetworkRegistrationService

internal class AdNetworkRegistry {
  fun registerAdNetworks(context: Context) {
    // The registrations run one after another in this order, and all of them finish before the
    // notification is sent.
    val amazon = PWAdNetworkRegistrationService.registerAmazon(context)
    val appLovin = PWAdNetworkRegistrationService.registerAppLovin(context)
    val chartboost = PWAdNetworkRegistrationService.registerChartboost(context)
    val fyber = PWAdNetworkRegistrationService.registerFyber(context)
    val inmobi = PWAdNetworkRegistrationService.registerInmobi(context)
    val ironSource = PWAdNetworkRegistrationService.registerIronSource(context)
    val meta = PWAdNetworkRegistrationService.registerMeta(context)
    val pangle = PWAdNetworkRegistrationService.registerPangle(context)
    val unity = PWAdNetworkRegistrationService.registerUnity(context)
    val vungle = PWAdNetworkRegistrationService.registerVungle(context)
    val moloco = PWAdNetworkRegistrationService.registerMoloco(context)
    val registeredAdNetworkMap =
        mapOf(
            "Chartboost" to chartboost,
            "InMobi" to inmobi,
            "IronSource" to ironSource,
            "Unity" to unity,
            "Vungle" to vungle,
            "Amazon" to amazon,
            "AppLovin" to appLovin,
            "Fyber" to fyber,
            "Meta" to meta,
            "Pangle" to pangle,
            "Moloco" to moloco,
        )
    // toSortedMap orders the keys by String natural order, so the event always lists Amazon,
    // AppLovin, Chartboost, Fyber, InMobi, IronSource, Meta, Moloco, Pangle, Unity, Vungle,
    // whatever order the map above uses.
    PWNotifier.notifyEvent("adNetworksRegistration", false, null, registeredAdNetworkMap.toSortedMap())
  }
}
