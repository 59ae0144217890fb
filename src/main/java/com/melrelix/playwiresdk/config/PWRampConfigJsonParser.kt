/*
 * Maps the configuration JSON onto PWRampConfig with org.json and calls the handler synchronously
 * on the caller's thread. Required reads through get* throw JSONException, and enum lookups
 * through valueOf throw IllegalArgumentException. parseConfig catches both and reports null, so a
 * single bad ad unit rejects the whole file. Optional keys go through opt* calls or has checks and
 * become null, false or empty.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWAdMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the configuration file's JSON. Missing required fields, unknown names and malformed JSON
 * give null.
 */
internal class PWRampConfigJsonParser : PWRampConfigParserProtocol {
    override fun parseConfig(data: String, handler: (PWRampConfig?) -> Unit) {
        val config = try {
            parse(JSONObject(data))
        } catch (e: JSONException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
        // The handler is reached once, from either the success or the failure branch.
        handler(config)
    }

    private fun parse(json: JSONObject): PWRampConfig {
        val settings = json.getJSONObject("settings")
        return PWRampConfig(
            settings = PWRampConfig.Settings(
                gamAppId = settings.optStringOrNull("gamAppId"),
                appLovinId = settings.optStringOrNull("appLovinId"),
                storeUrl = settings.optStringOrNull("storeUrl"),
                categories = settings.optJSONArray("categories")?.let { array ->
                    List(array.length()) { array.getString(it) }
                },
                geo = settings.optStringOrNull("geo"),
                timeout = if (settings.has("timeout")) settings.getInt("timeout") else null,
                amazon = settings.optJSONObject("amazon")?.let {
                    // A missing "enabled" reads as false here, while analytics below counts as
                    // enabled when its flag is absent.
                    PWRampConfig.Amazon(it.optBoolean("enabled"), it.optStringOrNull("id"))
                },
                analytics = settings.optJSONObject("analytics")?.let {
                    // The url is required, so an analytics object without it fails the whole
                    // parse.
                    PWAnalyticsSettings(it.optBoolean("enabled", true), it.getString("url"))
                }
            ),
            adUnits = json.getJSONArray("adUnits").objects().map { parseAdUnit(it) }
        )
    }

    /**
     * unit must name a PWAdMode exactly: "Rewarded" parses, but "rewarded" throws and the file is
     * rejected.
     */
    private fun parseAdUnit(json: JSONObject) = PWRampConfig.AdUnit(
        alias = json.getString("alias"),
        unit = PWAdMode.valueOf(json.getString("unit")),
        code = json.getString("code"),
        sizes = parseSizes(json.optJSONArray("sizes")) ?: emptyList(),
        refresh = json.optJSONObject("refresh")?.let {
            // A refresh object needs both a known type and an integer rate; if either is missing,
            // the file is rejected.
            PWRampConfig.Refresh(PWRampConfigAdUnitRefreshType.valueOf(it.getString("type")), it.getInt("rate"))
        },
        bids = (json.optJSONArray("bids")?.objects() ?: emptyList()).map { bid ->
            PWRampConfig.Bid(
                bidder = PWRampConfig_AdUnit_Bid_Type.valueOf(bid.getString("bidder")),
                sizes = parseSizes(bid.optJSONArray("sizes")),
                params = bid.optJSONObject("params")?.let { PWRampConfig.BidParams(it.optStringOrNull("adUnitId")) }
            )
        },
        appLovinUnitId = json.optStringOrNull("appLovinUnitId"),
        appLovinRatio = if (json.has("appLovinRatio")) json.getDouble("appLovinRatio") else null,
        includeNative = json.optBoolean("includeNative"),
        bidding = json.optBoolean("bidding")
    )

    /**
     * Each entry is an inner array of ints, such as [[320,50],[300,250]]; each inner array is read
     * at whatever length it has.
     */
    private fun parseSizes(array: JSONArray?): List<List<Int>>? = array?.let { sizes ->
        List(sizes.length()) { index ->
            val size = sizes.getJSONArray(index)
            List(size.length()) { size.getInt(it) }
        }
    }

    private fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }

    /**
     * isNull is true both for a missing key and for a JSON null, so both give null; any other
     * value goes through getString, which turns numbers into text.
     */
    private fun JSONObject.optStringOrNull(name: String): String? =
        if (isNull(name)) null else getString(name)
}
