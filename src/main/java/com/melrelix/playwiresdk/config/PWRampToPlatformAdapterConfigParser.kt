/*
 * Turns the ramp-format config into the platform's PWConfig. It hands the raw string to the
 * injected ramp parser and builds the result inside that parser's callback. The handler gets null
 * if ramp parsing yields null or if any ad unit's type does not match a PWAdMode name; otherwise
 * it gets the assembled config. An enabled Amazon setting becomes the ad server entry, and each
 * ramp ad unit becomes a PWAdUnit carrying its sizes, refresh settings and Amazon bid slots.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWAdUnitConfig
import com.melrelix.playwiresdk.PWAppConfig
import com.melrelix.playwiresdk.PWBannerRefresh
import com.melrelix.playwiresdk.PWConfig

/**
 * Adapter for PWRampConfigParserProtocol -> PWConfigParserProtocol
 */
class PWRampToPlatformAdapterConfigParser(
    private val rampConfigParser: PWRampConfigParserProtocol,
    private val metadata: PWConfigFileMetadata,
) : PWConfigParserProtocol {
    override fun parseConfig(data: String, handler: (PWConfig?) -> Unit) {
        rampConfigParser.parseConfig(data) { parsedConfig: PWRampConfig? ->
            if (parsedConfig == null) {
                handler(null)
                return@parseConfig
            }

            val adServers = mutableListOf<PWAdServerConfig>()
            // No ad server is added when the amazon block is absent or disabled, so adServers can
            // end up empty.
            parsedConfig.settings.amazon?.let { amazon ->
                if (amazon.enabled) {
                    adServers.add(
                        PWAdServerConfig(
                            name = "Amazon",
                            type = PWAdServerType.Amazon,
                            accountId = null,
                            defaultSiteId = amazon.id,
                            geoRegion = parsedConfig.settings.geo,
                            testMode = true,
                            timeout = parsedConfig.settings.timeout,
                        )
                    )
                }
            }

            val adUnits = mutableListOf<PWAdUnit>()
            parsedConfig.adUnits.forEach { rampAdUnit ->
                val adMode = try {
                    // valueOf throws unless the name matches an enum constant exactly. One bad
                    // unit makes the whole config fail, and any units already mapped are dropped.
                    PWAdMode.valueOf(rampAdUnit.unit.name)
                } catch (e: Exception) {

                    handler(null)
                    return@parseConfig
                }

                val refresh = rampAdUnit.refresh?.let {

                    // Hybrid puts the same rate in both times; Auto sets only autoTime,
                    // Manual only manualTime, other types neither.
                    PWBannerRefresh(
                        autoTime = when (it.type) {
                            PWRampConfigAdUnitRefreshType.Auto, PWRampConfigAdUnitRefreshType.Hybrid -> it.rate
                            else -> null
                        },
                        manualTime = when (it.type) {
                            PWRampConfigAdUnitRefreshType.Manual, PWRampConfigAdUnitRefreshType.Hybrid -> it.rate
                            else -> null
                        },
                        manualCount = null
                    )
                }

                val adSizes = mutableListOf<PWAdSize>()
                // Only entries with exactly two numbers are read, as width then height: [300, 250]
                // is kept, while [300] or [300, 250, 1] is skipped without error.
                rampAdUnit.sizes.forEach { rampSize ->
                    if (rampSize.size == 2) adSizes.add(PWAdSize(rampSize[0], rampSize[1]))
                }

                val adUnitConfig = mutableListOf<PWAdUnitConfig>()
                // A bid's own sizes, filtered by the same two-number rule, replace the unit's
                // sizes only when the bid's list is non-null. An empty bid list therefore gives an
                // empty array rather than falling back to the unit's sizes.
                rampAdUnit.bids.forEach { rampBid ->

                    val adSizesForBid = rampBid.sizes?.let { altSizes ->
                        val altAdSizes = mutableListOf<PWAdSize>()
                        altSizes.forEach { rampSize ->
                            if (rampSize.size == 2) altAdSizes.add(PWAdSize(rampSize[0], rampSize[1]))
                        }

                        altAdSizes.toTypedArray()
                    } ?: adSizes.toTypedArray()

                    // Only Amazon bids produce an entry here; any other bidder value adds nothing
                    // to adUnitConfig.
                    when (rampBid.bidder) {
                        PWRampConfig_AdUnit_Bid_Type.Amazon -> {
                            // If params or adUnitId is null, return@forEach skips just this bid
                            // and moves on to the next one.
                            adUnitConfig.add(

                                rampBid.params?.adUnitId?.let { slot ->
                                    PWAdUnitConfig(
                                        "Amazon",
                                        slot,
                                        adSizesForBid
                                    )
                                } ?: return@forEach
                            )
                        }
                    }
                }

                // gadSizes holds the unit's own valid sizes, never any per-bid sizes.
                adUnits.add(
                    PWAdUnit(
                        name = rampAdUnit.alias,
                        adUnitConfig = adUnitConfig.toTypedArray(),
                        customTargets = null,
                        mode = adMode,
                        autorefreshTime = null,
                        refresh = refresh,
                        gadUnitId = rampAdUnit.code,
                        appLovinUnitId = rampAdUnit.appLovinUnitId,
                        appLovinRatio = rampAdUnit.appLovinRatio,
                        gadSizes = adSizes.toTypedArray(),
                        includeNative = rampAdUnit.includeNative,
                        bidding = rampAdUnit.bidding,
                        appLovinAppId = null,
                    )
                )
            }

            // The settings values are passed by position, so their order must match PWAppConfig's
            // constructor.
            val appConfig = PWAppConfig(
                parsedConfig.settings.gamAppId,
                parsedConfig.settings.appLovinId,
                parsedConfig.settings.storeUrl,
                parsedConfig.settings.categories
            )

            val config = PWConfig(
                adServers.toTypedArray(),
                adUnits.toTypedArray(),
                parsedConfig.settings.analytics,
                appConfig,
                null
            )

            // This is reached only when every ad unit mapped, so the handler is called exactly
            // once on either path.
            handler(config)
        }
    }
}
