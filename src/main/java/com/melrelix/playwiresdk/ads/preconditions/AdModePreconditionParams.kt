/*
 * Pairs the ad unit with the mode it is required to have, for AdModePrecondition.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit

data class AdModePreconditionParams(
    val adUnit: PWAdUnit?,
    val mode: PWAdMode?
)
