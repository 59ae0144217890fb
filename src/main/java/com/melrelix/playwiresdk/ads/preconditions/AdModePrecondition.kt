/*
 * Passes only when a required mode is given and it equals the ad unit's mode. A missing ad unit
 * counts as a mismatch and is reported with an empty configured mode.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdModePrecondition : AdPrecondition<AdModePreconditionParams> {
    override fun check(params: AdModePreconditionParams): AdPreconditionResult {
        val mode = params.mode ?: return AdPreconditionResult.Failure(
            mapOf("error" to "mode not set")
        )

        if (mode != params.adUnit?.mode) {
            return AdPreconditionResult.Failure(
                mapOf(
                    "error" to "wrong adUnit mode",
                    "mode required" to mode.name,
                    "mode present in config" to (params.adUnit?.mode?.name ?: "")
                )
            )
        }
        return AdPreconditionResult.Satisfied
    }
}
