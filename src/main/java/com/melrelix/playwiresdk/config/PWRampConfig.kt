/*
 * Holds the configuration file's content as plain read-only values: the global settings and the
 * list of ad units, each with optional refresh rules and bidder entries. Nullable fields are the
 * keys that the JSON parser treats as optional.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWAdMode

/**
 * The configuration file as the server writes it.
 */
class PWRampConfig(
    val settings: Settings,
    val adUnits: List<AdUnit>
) {
    /**
     * Each field is null when its key is absent from the file.
     */
    class Settings(
        val gamAppId: String?,
        val appLovinId: String?,
        val storeUrl: String?,
        val categories: List<String>?,
        val geo: String?,
        val timeout: Int?,
        val amazon: Amazon?,
        val analytics: PWAnalyticsSettings?
    )

    class Amazon(
        val enabled: Boolean,
        val id: String?
    )

    /**
     * Sizes are [width, height] pairs.
     */
    class AdUnit(
        val alias: String,
        val unit: PWAdMode,
        val code: String,
        val sizes: List<List<Int>>,
        val refresh: Refresh?,
        val bids: List<Bid>,
        val appLovinUnitId: String?,
        val appLovinRatio: Double?,
        val includeNative: Boolean,
        val bidding: Boolean
    )

    /**
     * rate is in seconds.
     */
    class Refresh(
        val type: PWRampConfigAdUnitRefreshType,
        val rate: Int
    )

    class Bid(
        val bidder: PWRampConfig_AdUnit_Bid_Type,
        val sizes: List<List<Int>>?,
        val params: BidParams?
    )

    class BidParams(
        val adUnitId: String?
    )
}

/**
 * Matched by exact name through valueOf, so the file must spell the type as here, for example
 * "Auto".
 */
enum class PWRampConfigAdUnitRefreshType {
    Auto,
    Manual,
    Hybrid,
    None
}

@Suppress("ClassName")
enum class PWRampConfig_AdUnit_Bid_Type {
    /**
     * The only bidder type, so any other bidder name makes the whole file fail to parse.
     */
    Amazon
}
