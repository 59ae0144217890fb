/*
 * Requires a unit that lists at least one GAD size, and gives separate failure messages for a
 * missing unit and for absent sizes.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

class AdUnitSizePrecondition : AdPrecondition<PWAdUnit?> {
    override fun check(adUnit: PWAdUnit?): AdPreconditionResult {
        return if (adUnit == null) {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "missing params"
                )
            )
        } else if (adUnit.gadSizes.isNullOrEmpty()) {
            // isNullOrEmpty treats a null size list and an empty one alike, and both give this
            // failure.
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "adUnit not contains sizes"
                )
            )
        } else {
            AdPreconditionResult.Satisfied
        }
    }
}
