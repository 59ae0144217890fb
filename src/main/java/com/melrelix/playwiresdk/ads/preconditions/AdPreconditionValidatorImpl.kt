/*
 * Runs preconditions in list order and reports a failure through the notifier. validate stops at
 * the first failing precondition, notifies the event once with the caller's log context and that
 * failure's details, and returns false. It returns true only when every precondition passes, which
 * includes an empty list. resolve picks, per precondition type, the part of the validator params
 * that the precondition checks.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWNotifier

class AdPreconditionValidatorImpl(
    internal val conditions: List<AdPrecondition<*>>,
    private val event: String,
    private val notifier: PWNotifier = PWNotifier
) : AdPreconditionValidator {

    override fun validate(params: AdPreconditionValidatorParams?, logContext: Map<String, Any>?) =
        conditions.all {
            when (val result = resolve(it, params)) {
                is AdPreconditionResult.Failure -> {
                    notifier.notifyEvent(event, true, logContext, result.details)
                    false
                }
                is AdPreconditionResult.Satisfied -> true
            }
        }

    @Suppress("UNCHECKED_CAST")
    private fun <P> resolve(
        condition: AdPrecondition<P>,
        params: AdPreconditionValidatorParams?
    ): AdPreconditionResult = if (params == null) {
        // When no params are given, every condition receives Unit as its params through the
        // unchecked cast.
        condition.check(Unit as P)
    } else {
        // Conditions not listed here receive Unit. For example, AdModePrecondition receives
        // params.adUnit and params.mode wrapped in AdModePreconditionParams.
        when (val data: Any? = when (condition) {
            is AdUnitNamePrecondition -> params.adUnitName
            is AdModePrecondition -> AdModePreconditionParams(params.adUnit, params.mode)
            is AdStatusNonePrecondition, is AdStatusPreparedPrecondition -> params.loadStatus
            is AdUnitPrecondition,
            is AdUnitSizePrecondition,
            is AdUnitManualRefreshPrecondition -> params.adUnit
            is AdRefreshTimePrecondition ->
                AdRefreshTimePreconditionParams(params.adUnit, params.manualRefreshTimestamp)
            is AdRefreshCountPrecondition ->
                AdRefreshCountPreconditionParams(params.adUnit, params.manualRefreshCount)
            else -> Unit
        }) {
            // A null field, such as a missing adUnitName or loadStatus, becomes a failure naming
            // the condition class, and that condition's check is never called.
            null -> {
                AdPreconditionResult.Failure(
                    mapOf("error" to "No data mapping for ${condition.javaClass.simpleName}")
                )
            }
            else -> (condition as AdPrecondition<Any>).check(data)
        }
    }
}
