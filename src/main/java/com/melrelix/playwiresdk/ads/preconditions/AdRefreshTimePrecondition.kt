/*
 * Allows a manual refresh only once the unit's manualTime, in seconds, has passed since the last
 * manual refresh timestamp.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdRefreshTimePrecondition : AdPrecondition<AdRefreshTimePreconditionParams> {
    override fun check(params: AdRefreshTimePreconditionParams): AdPreconditionResult {
        // These are epoch seconds, so manualRefreshTimestamp must be in seconds too; the Int is
        // widened to Long in the subtraction.
        val currentTimestamp = (System.currentTimeMillis() / 1000).toInt()
        val timeElapsed = currentTimestamp - params.manualRefreshTimestamp
        // With no unit or manualTime this is 0, so any non-negative elapsed time passes; for
        // example, timestamp 100, now 130 and manualTime 60 give 30 elapsed, which fails.
        val manualTime = params.adUnit?.refresh?.manualTime ?: 0
        return if (timeElapsed >= manualTime) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "ad manual refresh has been early called",
                    "time elapsed" to timeElapsed.toString(),
                    "time required" to manualTime.toString()
                )
            )
        }
    }
}
