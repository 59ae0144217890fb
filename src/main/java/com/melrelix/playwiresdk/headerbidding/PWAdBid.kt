package com.melrelix.playwiresdk.headerbidding

import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * A bid: value is the request builder, carrying the bid's targeting, that the GAM request starts
 * from; the highest price wins.
 */
class PWAdBid(
    val value: AdManagerAdRequest.Builder,
    val price: Double
)
