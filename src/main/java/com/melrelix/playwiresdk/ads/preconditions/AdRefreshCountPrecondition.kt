/*
 * Allows a manual refresh only while the number of manual refreshes already done stays below the
 * unit's configured manualCount.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdRefreshCountPrecondition : AdPrecondition<AdRefreshCountPreconditionParams> {
    override fun check(params: AdRefreshCountPreconditionParams): AdPreconditionResult {
        // With no unit, no refresh config or no manualCount, the cap is Int.MAX_VALUE, so every
        // count passes.
        val manualMaxCount = params.adUnit?.refresh?.manualCount ?: Int.MAX_VALUE
        // The comparison is strict: with manualCount 3, counts 0 to 2 pass and 3 fails, reporting
        // the cap of 3.
        return if (params.manualRefreshCount < manualMaxCount) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "ad max refresh count has been reached",
                    "count" to manualMaxCount.toString()
                )
            )
        }
    }
}
