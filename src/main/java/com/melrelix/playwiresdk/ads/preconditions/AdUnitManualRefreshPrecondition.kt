/*
 * Treats a unit as manually refreshable only when its refresh config sets a manualTime.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

class AdUnitManualRefreshPrecondition : AdPrecondition<PWAdUnit?> {
    override fun check(adUnit: PWAdUnit?): AdPreconditionResult =
        if (adUnit?.refresh?.manualTime != null) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "ad refresh is set to 'auto' and can not be manually refreshed",
                )
            )
        }
}
