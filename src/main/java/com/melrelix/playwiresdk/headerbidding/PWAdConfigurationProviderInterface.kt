/*
 * Name lookups that PWAdSlot uses to resolve a unit's server slots, their server settings and the
 * bidder for each server type.
 */
package com.melrelix.playwiresdk.headerbidding

import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdUnit

interface PWAdConfigurationProviderInterface {
    fun adUnitAt(name: String): PWAdUnit?
    fun serverConfigAt(name: String): PWAdServerConfig?
    fun getBidderForServerType(serverType: PWAdServerType): PWAdBidder?
}
