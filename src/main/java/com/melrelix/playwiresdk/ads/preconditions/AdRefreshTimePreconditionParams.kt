/*
 * Carries the unit that holds manualTime and the time of the last manual refresh, which the check
 * compares in epoch seconds.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

data class AdRefreshTimePreconditionParams(
    val adUnit: PWAdUnit?,
    val manualRefreshTimestamp: Long
)
