/*
 * Checks how Ramp JSON becomes a PWConfig. Each case builds one document from a settings object
 * and an adUnits array, parses it with PWRampToPlatformAdapterConfigParser over
 * PWRampConfigJsonParser, and inspects the result passed to the callback. The callback must run
 * exactly once, and before parseConfig returns, with null for broken input.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWBannerRefresh
import com.melrelix.playwiresdk.PWConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PWRampToPlatformAdapterConfigParserTest {
    private val metadata = PWConfigFileMetadata(
        "key", "repo", "config", PWConfigFileMetadata.Backend.Ramp, null, null, false,
        PWConfigFileMetadata.RampEnvironment.Production
    )

    /**
     * The adUnits text is spliced in raw, so callers pass comma-joined objects, and settings
     * defaults to only a gamAppId.
     */
    private fun parse(adUnits: String, settings: String = """{"gamAppId": "gam"}""") =
        parseData("""{"settings": $settings, "adUnits": [$adUnits]}""")

    private fun parseData(data: String): PWConfig? {
        var result: PWConfig? = null
        var calls = 0
        PWRampToPlatformAdapterConfigParser(PWRampConfigJsonParser(), metadata).parseConfig(data) { result = it; calls++ }
        assertEquals(1, calls)
        return result
    }

    /**
     * extra starts with a comma because it is appended inside the object after the code field.
     */
    private fun unit(alias: String, extra: String = "") =
        """{"alias": "$alias", "unit": "Banner", "code": "/1/$alias"$extra}"""

    @Test
    fun sizesKeepOnlyWidthHeightPairsAndBidsMayReplaceThem() {
        val config = parse(
            unit(
                "b", """, "sizes": [[320, 50], [300], [300, 250, 1]],
                "bids": [{"bidder": "Amazon", "params": {"adUnitId": "slot"}},
                         {"bidder": "Amazon", "params": {"adUnitId": "own"}, "sizes": [[728, 90], [1]]},
                         {"bidder": "Amazon", "params": {}}]"""
            )
        )!!
        val adUnit = config.adUnits!!.single()
        // [300] and [300, 250, 1] are dropped because they are not width-height pairs, which
        // leaves only 320x50.
        assertEquals(listOf(PWAdSize(320, 50)), adUnit.gadSizes!!.toList())
        // The third bid has no adUnitId and yields no config.
        assertEquals(listOf("slot", "own"), adUnit.adUnitConfig.map { it.slotId })
        // A bid without sizes takes the unit's filtered sizes, while the second bid's own [[728,
        // 90], [1]] replaces them, again keeping only the pair.
        assertEquals(listOf(PWAdSize(320, 50)), adUnit.adUnitConfig[0].sizes.toList())
        assertEquals(listOf(PWAdSize(728, 90)), adUnit.adUnitConfig[1].sizes.toList())
        assertEquals("Amazon", adUnit.adUnitConfig[0].name)
    }

    @Test
    fun refreshTypesFillTheAutoAndManualTimes() {
        val units = parse(
            listOf("Auto", "Manual", "Hybrid", "None").joinToString(",") {
                unit(it, """, "refresh": {"type": "$it", "rate": 30}""")
            } + "," + unit("none")
        )!!.adUnits!!
        // The rate fills the auto time for Auto, the manual time for Manual, both for Hybrid and
        // neither for None, and a unit with no refresh gets null.
        assertEquals(
            listOf(
                PWBannerRefresh(30, null, null),
                PWBannerRefresh(null, 30, null),
                PWBannerRefresh(30, 30, null),
                PWBannerRefresh(null, null, null),
                null
            ),
            units.map { it.refresh }
        )
    }

    @Test
    fun anAmazonServerIsAddedOnlyWhenEnabled() {
        val enabled = parse(
            unit("b"),
            """{"gamAppId": "gam", "geo": "us", "timeout": 700, "amazon": {"enabled": true, "id": "app"}}"""
        )!!.serverConfigs!!.single()
        assertEquals(PWAdServerType.Amazon, enabled.type)
        assertEquals("app" to 700, enabled.defaultSiteId to enabled.timeout)
        assertEquals("us", enabled.geoRegion)

        // A disabled Amazon entry gives an empty server list rather than null, even with no
        // gamAppId in settings.
        val disabled = parse(unit("b"), """{"amazon": {"enabled": false, "id": "app"}}""")!!
        assertTrue(disabled.serverConfigs!!.isEmpty())
    }

    @Test
    fun anUnknownUnitOrMalformedDataGivesNull() {
        // An unknown unit type, a missing unit field and text that is not JSON each end in null.
        assertNull(parse("""{"alias": "w", "unit": "Offerwall", "code": "/1/w"}"""))
        assertNull(parse("""{"alias": "w", "code": "/1/w"}"""))
        assertNull(parseData("{not json"))
    }
}
