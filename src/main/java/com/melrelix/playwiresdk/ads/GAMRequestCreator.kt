/*
 * Builds Google Ad Manager request targeting by merging several targeting maps into one and
 * copying each entry onto the caller's builder, which is returned for chaining.
 */
package com.melrelix.playwiresdk.ads

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.RallavelSDK

internal class GAMRequestCreator {
    fun builder(adRequestBuilder: AdManagerAdRequest.Builder, adUnitTargeting: Map<String, String>?, loadTargeting: Map<String, String>?, unitTargeting: PWTargeting): AdManagerAdRequest.Builder {
        val targeting = RallavelSDK.targeting
        // Later adds overwrite equal keys, so unitTargeting beats SDK-wide targeting, which beats
        // loadTargeting, which beats adUnitTargeting; e.g. "pos"="top" then "pos"="btm" sends
        // "btm".
        PWTargeting()
            .add(adUnitTargeting)
            .add(loadTargeting)
            .add(targeting)
            .add(unitTargeting)
            .targeting
            .entries
            .forEach { adRequestBuilder.addCustomTargeting(it.key, it.value) }
        // Skipped when config, app or categories is null; ["games","kids"] is sent as
        // "games,kids".
        RallavelSDK.config?.app?.categories?.let { adRequestBuilder.addCustomTargeting("sitecont_cat", it.joinToString(",")) }
        return adRequestBuilder
    }
}
