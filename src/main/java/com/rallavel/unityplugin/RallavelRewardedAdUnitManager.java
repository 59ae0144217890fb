/*
 * Drives one rewarded ad unit on behalf of a Unity plugin: loadRewarded and showRewarded post
 * their work to the UI thread through the activity helper, and each load replaces the ad with a
 * fresh PWRewarded bound to one shared listener. That listener turns ad callbacks into named
 * plugin messages carrying the unit id. The isUsed flag is cleared when a load starts and set once
 * content shows, fails to show or is dismissed, so readiness checks report false for a consumed
 * ad. Targeting from setTargeting only reaches ads created by later loads.
 */
package com.rallavel.unityplugin;

import android.app.Activity;

import com.melrelix.playwiresdk.ads.PWLoadParams;
import com.melrelix.playwiresdk.ads.PWTargeting;
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd;
import com.melrelix.playwiresdk.ads.fullscreen.rewarded.PWRewarded;

import java.util.Map;

public class RallavelRewardedAdUnitManager {
    private final String adUnitId;
    private PWRewarded rewardedAd;
    private PWTargeting targeting;
    /**
     * True once the current ad has shown, failed to show or been dismissed; only the start of a
     * new load resets it.
     */
    private boolean isUsed;

    RallavelRewardedAdUnitManager(String adUnitId) {
        this.adUnitId = adUnitId;
        isUsed = false;
    }

    /**
     * Replaces any earlier targeting; the ad already loaded is untouched, and the values are
     * copied into the next ad that loadRewarded creates.
     */
    public void setTargeting(Map<String, String> targeting) {
        this.targeting = new PWTargeting().add(targeting);
    }

    public void loadRewarded(final Map<String, String> customTargets) {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUsed = false;
                // If getActivity or the constructor throws, the field stays null, so
                // isRewardedLoaded reports false instead of the previous ad's state.
                rewardedAd = null;
                Activity activity = RallavelUnityActivityHelper.getActivity();
                rewardedAd = new PWRewarded(activity, adUnitId, rewardedListener);

                if (targeting != null) {
                    rewardedAd.getTargeting().add(targeting);
                } else {
                    // With no targeting set, clear leaves the new ad with empty base targeting.
                    rewardedAd.getTargeting().clear();
                }

                // Per-load targets travel in PWLoadParams; null means a plain load with only the
                // base targeting.
                if (customTargets == null) {
                    rewardedAd.load();
                } else {
                    PWLoadParams loadParams = new PWLoadParams()
                            .withTargeting(customTargets);
                    rewardedAd.load(loadParams);
                }
            }
        });
    }

    /**
     * For example, after an ad is shown and closed, isUsed is true, so this returns false until
     * the next loadRewarded.
     */
    boolean isRewardedReady() {
        return isRewardedLoaded() && !isUsed;
    }
    public void showRewarded() {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks only the loaded state, not isUsed; with no loaded ad the request is
                // dropped and no message is sent.
                if (isRewardedLoaded()) {
                    rewardedAd.show();
                }
            }
        });
    }

    private boolean isRewardedLoaded() {
        // Reads the field once, so the null check and isLoaded act on the same ad even if a load
        // replaces the field in between.
        PWRewarded rewardedAd = this.rewardedAd;
        if (rewardedAd == null) {
            return false;
        }

        return rewardedAd.isLoaded();
    }

    /**
     * One instance serves every PWRewarded this manager creates, so callbacks from any of them
     * land here.
     */
    private final PWFullScreenAd.Listener rewardedListener = new PWFullScreenAd.Listener() {
        @Override
        public void onFullScreenAdLoaded(PWFullScreenAd ad) {
            // Tests the manager's current ad, not the ad argument.
            if (isRewardedLoaded()) {
                RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedAdLoadedEvent", adUnitId));
            }
        }
        @Override
        public void onFullScreenAdFailedToLoad(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedAdFailedToLoadEvent", adUnitId));
        }

        @Override
        public void onFullScreenAdShowedFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedAdOpenedEvent", adUnitId));
        }
        @Override
        public void onFullScreenAdFailedToShowFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedAdFailedToOpenEvent", adUnitId));
        }
        @Override
        public void onFullScreenAdDismissedFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedAdClosedEvent", adUnitId));
        }

        @Override
        public void onFullScreenAdReward(PWFullScreenAd ad, String rewardType, int rewardValue) {
            // Reward type and amount are wrapped in AdReward and passed to build as a third
            // argument.
            AdReward adReward = new AdReward(rewardType, rewardValue);
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedAdEarnedEvent", adUnitId, adReward));
        }

        @Override
        public void onFullScreenAdImpression(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedAdRecordedImpressionEvent", adUnitId));
        }
    };

}
