/*
 * Checks that the ads application ID in the app manifest's meta-data equals the gamAppId in the
 * SDK's app config. Both values are read afresh on each call from the context and config, which
 * default to the SDK's current app and config when the instance is built. On a mismatch, the
 * failure message shows both values.
 */
package com.melrelix.playwiresdk.ads.preconditions

import android.content.Context
import android.content.pm.PackageManager
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.RallavelSDK

class GamIdMatchAdPrecondition(
    private val context: Context? = RallavelSDK.app,
    private val config: PWConfig? = RallavelSDK.config
) : AdPrecondition<Unit> {

    override fun check(params: Unit): AdPreconditionResult {
        // Requesting GET_META_DATA makes metaData available; a null context or package manager
        // leaves appInfo null, and so the manifest ID is null.
        val appInfo = context?.packageManager?.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        val metaDataGamAppId = appInfo?.metaData?.getString("com.google.android.gms.ads.APPLICATION_ID")
        val rampGamAppId = config?.app?.gamAppId

        // A null or empty config ID always fails, even when the manifest also lacks an ID, so two
        // missing values never count as a match.
        return if (!rampGamAppId.isNullOrEmpty() && metaDataGamAppId == rampGamAppId) {
            AdPreconditionResult.Satisfied
        } else {
            // orEmpty shows a missing value as blank inside the parentheses of the message.
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to
                            "GAD APPLICATION_ID in AndroidManifest " +
                            "(${metaDataGamAppId.orEmpty()}) does not match RAMP " +
                            "(${rampGamAppId.orEmpty()})"
                )
            )
        }
    }
}
