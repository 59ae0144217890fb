/*
 * Names the supported ad networks with their class and server names, and picks one at random for
 * each ad unit.
 */
package com.melrelix.playwiresdk.ads

import com.melrelix.playwiresdk.PWAdUnit
import kotlin.random.Random

enum class PWAdNetworkType(internal val className: String, internal val serverName: String) {
    GAM("com.melrelix.playwiresdk.PWAdNetwork_GAM", "gam"),
    APP_LOVIN("com.melrelix.playwiresdk_noncoppa.PWAdNetwork_AppLovin", "appLovin");

    companion object {
        internal fun forAdUnit(adUnit: PWAdUnit): PWAdNetworkType {
            // With a ratio of 0.3, about 30% of draws pick APP_LOVIN; a null or 0 ratio always
            // gives GAM.
            adUnit.appLovinRatio?.apply {
                if (Random.Default.nextDouble() < this) return APP_LOVIN
            }
            return GAM
        }
    }
}
