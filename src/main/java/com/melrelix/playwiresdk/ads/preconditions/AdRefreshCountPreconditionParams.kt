/*
 * Carries the unit whose refresh settings set the cap, together with the current manual refresh
 * count.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

data class AdRefreshCountPreconditionParams(
    val adUnit: PWAdUnit?,
    val manualRefreshCount: Int
)
