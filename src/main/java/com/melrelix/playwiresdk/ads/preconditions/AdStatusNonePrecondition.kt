/*
 * Passes only when the ad's load status equals None and fails with "already initialized" for every
 * other status; this is a single equality check.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.ads.AdLoadStatus

class AdStatusNonePrecondition : AdPrecondition<AdLoadStatus> {
    override fun check(loadStatus: AdLoadStatus): AdPreconditionResult =
        if (loadStatus == AdLoadStatus.None) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "ad already initialized"
                )
            )
        }
}
