/*
 * Passes whenever an ad unit name is present; only null fails, so an empty string still passes.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdUnitNamePrecondition : AdPrecondition<String?> {
    override fun check(adUnitName: String?): AdPreconditionResult =
        if (adUnitName != null) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "adUnitName is not set"
                )
            )
        }
}
