/*
 * Detects which ad network SDKs are linked into the app by loading one known class per network and
 * returning true when that class is found. registerBidderNetwork picks the check for a server
 * config's type and reports the outcome as a bidderNetworkRegistration notifier event.
 */
package com.melrelix.playwiresdk.headerbidding

import android.content.Context
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.PWNotifier

/**
 * Reports which mediation adapters and bidder SDKs the app ships: each register call tells
 * whether that network's class is on the class path.
 */
internal object PWAdNetworkRegistrationService {
    /**
     * Amazon is checked through its own SDK class, and every other network through its Google
     * mediation adapter class, so those networks count as present only when their adapter is
     * bundled.
     */
    fun registerAmazon(context: Context) = isPresent("com.amazon.device.ads.AdRegistration")
    fun registerAppLovin(context: Context) = isPresent("com.google.ads.mediation.applovin.AppLovinMediationAdapter")
    fun registerChartboost(context: Context) = isPresent("com.google.ads.mediation.chartboost.ChartboostMediationAdapter")
    fun registerFyber(context: Context) = isPresent("com.google.ads.mediation.fyber.FyberMediationAdapter")
    fun registerInmobi(context: Context) = isPresent("com.google.ads.mediation.inmobi.InMobiMediationAdapter")
    fun registerIronSource(context: Context) = isPresent("com.google.ads.mediation.ironsource.IronSourceMediationAdapter")
    fun registerMeta(context: Context) = isPresent("com.google.ads.mediation.facebook.FacebookMediationAdapter")
    fun registerPangle(context: Context) = isPresent("com.google.ads.mediation.pangle.PangleMediationAdapter")
    fun registerUnity(context: Context) = isPresent("com.google.ads.mediation.unity.UnityMediationAdapter")
    fun registerVungle(context: Context) = isPresent("com.google.ads.mediation.vungle.VungleMediationAdapter")
    fun registerMoloco(context: Context) = isPresent("com.google.ads.mediation.moloco.MolocoMediationAdapter")

    /**
     * Registers the bidder network of a server config and reports whether its SDK is present.
     */
    fun registerBidderNetwork(context: Context, config: PWConfig, serverConfig: PWAdServerConfig) {
        // The when is used as an expression, so it must cover every PWAdServerType; adding a
        // server type will not compile until it has a branch here.
        val registered = when (serverConfig.type) {
            PWAdServerType.Amazon -> registerAmazon(context)
        }
        // The event's success flag is the presence result, and the server's name and type go in as
        // details.
        PWNotifier.notifyEvent(
            "bidderNetworkRegistration", registered, null,
            hashMapOf("name" to serverConfig.name, "type" to serverConfig.type.name)
        )
    }

    /**
     * Class.forName both loads and initializes the class, so a found class's static initialization
     * runs during this check.
     */
    private fun isPresent(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
