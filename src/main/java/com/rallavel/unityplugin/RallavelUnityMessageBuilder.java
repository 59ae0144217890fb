package com.rallavel.unityplugin;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON messages that the game receives: the event name, the ad unit id and, for a
 * reward, its type and amount.
 */
public class RallavelUnityMessageBuilder {
    private static final String TAG = "RallavelUnityMessage";

    public static String build(String event, String adUnitId) {
        return build(event, adUnitId, null);
    }

    public static String build(String event, String adUnitId, AdReward reward) {
        JSONObject message = new JSONObject();
        try {
            message.put("event", event);
            message.put("adUnitId", adUnitId);
            if (reward != null) {
                message.put("rewardType", reward.getType());
                message.put("rewardAmount", reward.getAmount());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not build the message for " + event, e);
        }
        return message.toString();
    }
}
