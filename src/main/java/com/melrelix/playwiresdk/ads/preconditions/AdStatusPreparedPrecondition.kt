/*
 * Passes only when the load status equals Prepared; any other status, None included, fails with a
 * message that the ad is not prepared to be loaded.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.ads.AdLoadStatus

class AdStatusPreparedPrecondition : AdPrecondition<AdLoadStatus> {
    override fun check(adLoadStatus: AdLoadStatus): AdPreconditionResult =
        if (adLoadStatus == AdLoadStatus.Prepared) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "ad not prepared to be loaded"
                )
            )
        }
}
