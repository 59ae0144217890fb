/*
 * Passes when an ad unit object was resolved and fails with "adUnit Not Found" when it is null,
 * without inspecting any of its fields.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

class AdUnitPrecondition : AdPrecondition<PWAdUnit?> {
    override fun check(adUnit: PWAdUnit?): AdPreconditionResult =
        if (adUnit != null) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "adUnit Not Found"
                )
            )
        }
}
