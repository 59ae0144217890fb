package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType

interface PWAdNetworkProviderInterface {
    /**
     * A new instance of the network, or null when its module is not present.
     */
    fun getAdNetworkForType(type: PWAdNetworkType): PWAdNetwork?
    fun getAvailableAdNetworks(): List<PWAdNetwork>
}
