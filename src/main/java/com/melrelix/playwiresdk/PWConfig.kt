package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.config.PWAnalyticsSettings
import com.melrelix.playwiresdk.config.PWConfigFileMetadata

/**
 * The SDK configuration: ad servers, ad units, analytics and app settings.
 */
class PWConfig(
    val serverConfigs: Array<PWAdServerConfig>?,
    val adUnits: Array<PWAdUnit>?,
    val analytics: PWAnalyticsSettings?,
    val app: PWAppConfig,
    val metadata: PWConfigFileMetadata?
)

/**
 * App-wide settings: the GAM and AppLovin app ids, the store address and the content categories.
 */
class PWAppConfig(
    val gamAppId: String?,
    val appLovinAppId: String?,
    val storeUrl: String?,
    val categories: List<String>?
)

enum class PWAdServerType {
    Amazon
}

/**
 * A header-bidding server; timeout is in milliseconds.
 */
class PWAdServerConfig(
    val name: String,
    val type: PWAdServerType,
    val accountId: String?,
    val defaultSiteId: String?,
    val geoRegion: String?,
    val testMode: Boolean,
    val timeout: Int?
)

/**
 * A unit's slot on the server named [name], with the sizes it bids for.
 */
class PWAdUnitConfig(
    val name: String,
    val slotId: String,
    val sizes: Array<PWAdSize>
)

data class PWAdSize(
    val width: Int,
    val height: Int
)

/**
 * Refresh settings in seconds; manualCount caps the manual refreshes.
 */
data class PWBannerRefresh(
    val autoTime: Int?,
    val manualTime: Int?,
    val manualCount: Int?
)

/**
 * Ad formats; the names are the config's unit names.
 */
enum class PWAdMode {
    Banner,
    Native,
    Interstitial,
    Rewarded,
    RewardedInterstitial,
    AppOpenAd
}

class PWAdUnit(
    val name: String,
    val adUnitConfig: Array<PWAdUnitConfig>,
    val customTargets: Map<String, String>?,
    val mode: PWAdMode,
    val autorefreshTime: Double?,
    val refresh: PWBannerRefresh?,
    val gadUnitId: String,
    val appLovinUnitId: String?,
    val appLovinRatio: Double?,
    val gadSizes: Array<PWAdSize>?,
    val includeNative: Boolean,
    val bidding: Boolean,
    val appLovinAppId: String?
)
