/*
 * Serves the calls that Unity's C# makes. Managers for rewarded and rewarded interstitial units
 * are created lazily, one per ad unit id, and stay in static maps, since nothing here removes
 * them. Readiness queries go through the same lookup, so asking about an unseen id creates its
 * manager. sendMessage delivers a string to the game object's ForwardEvent method.
 */
package com.rallavel.unityplugin;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The entry point that Unity's C# calls: one manager per ad unit id, their readiness, and the
 * messages sent back to the game.
 */
public class RallavelUnityPlugin {
    /**
     * The game object that receives the SDK's events, and its method.
     */
    static final String GAME_OBJECT = "RallavelSDKEvents";
    static final String GAME_METHOD = "ForwardEvent";

    /**
     * HashMap is not thread-safe; both lookup methods are synchronized on the class, and that lock
     * guards these maps.
     */
    private static final Map<String, RallavelRewardedAdUnitManager> rewardedManagers = new HashMap<>();
    private static final Map<String, RallavelRewardedInterstitialAdUnitManager> rewardedInterstitialManagers = new HashMap<>();

    public static synchronized RallavelRewardedAdUnitManager getRewardedAdUnitManager(String adUnitId) {
        RallavelRewardedAdUnitManager manager = rewardedManagers.get(adUnitId);
        if (manager == null) {
            manager = new RallavelRewardedAdUnitManager(adUnitId);
            rewardedManagers.put(adUnitId, manager);
        }
        return manager;
    }

    public static synchronized RallavelRewardedInterstitialAdUnitManager getRewardedInterstitialAdUnitManager(String adUnitId) {
        RallavelRewardedInterstitialAdUnitManager manager = rewardedInterstitialManagers.get(adUnitId);
        if (manager == null) {
            manager = new RallavelRewardedInterstitialAdUnitManager(adUnitId);
            rewardedInterstitialManagers.put(adUnitId, manager);
        }
        return manager;
    }

    public static boolean isRewardedReady(String adUnitId) {
        return getRewardedAdUnitManager(adUnitId).isRewardedReady();
    }

    public static boolean isRewardedInterstitialReady(String adUnitId) {
        return getRewardedInterstitialAdUnitManager(adUnitId).isRewardedInterstitialReady();
    }

    /**
     * Unity delivers the message only if a game object with this name exists in the loaded scene.
     */
    public static void sendMessage(String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, message);
    }
}
