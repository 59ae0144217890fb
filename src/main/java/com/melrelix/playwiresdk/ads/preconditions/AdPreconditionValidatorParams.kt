/*
 * Bundles the inputs the precondition checks draw on: load status, unit name, unit, mode, and the
 * manual refresh timestamp and count, each defaulting when unset.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.AdLoadStatus

data class AdPreconditionValidatorParams(
    val loadStatus: AdLoadStatus,
    val adUnitName: String? = null,
    val adUnit: PWAdUnit? = null,
    val mode: PWAdMode? = null,
    val manualRefreshTimestamp: Long = 0L,
    val manualRefreshCount: Int = 0
)
