/*
 * Manages one rewarded interstitial ad unit for a Unity plugin in the same way as the rewarded
 * manager: loads and shows run on the UI thread via the activity helper, each load discards the
 * previous ad object and builds a new PWRewardedInterstitial wired to one listener, and that
 * listener forwards each lifecycle callback as a plugin message tagged with the unit id. Readiness
 * combines the ad's loaded state with an isUsed flag that is reset on load and set by show, show
 * failure or dismissal. Base targeting is stored by setTargeting and copied into each newly
 * created ad.
 */
package com.rallavel.unityplugin;

import android.app.Activity;

import com.melrelix.playwiresdk.ads.PWLoadParams;
import com.melrelix.playwiresdk.ads.PWTargeting;
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd;
import com.melrelix.playwiresdk.ads.fullscreen.rewardedinterstitial.PWRewardedInterstitial;

import java.util.Map;

public class RallavelRewardedInterstitialAdUnitManager {
    private final String adUnitId;
    private PWRewardedInterstitial rewardedInterstitialAd;
    private PWTargeting targeting;
    /**
     * Marks the current ad as consumed; set by three listener callbacks and cleared only at the
     * start of loadRewardedInterstitial.
     */
    private boolean isUsed;

    RallavelRewardedInterstitialAdUnitManager(String adUnitId) {
        this.adUnitId = adUnitId;
        isUsed = false;
    }

    /**
     * Stores a new PWTargeting built from the map; it is applied only when a later load constructs
     * the next ad.
     */
    public void setTargeting(Map<String, String> targeting) {
        this.targeting = new PWTargeting().add(targeting);
    }

    public void loadRewardedInterstitial(final Map<String, String> customTargets) {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUsed = false;
                // Clearing first means a throw from getActivity or the constructor leaves no stale
                // ad for isRewardedInterstitialLoaded to report.
                rewardedInterstitialAd = null;
                Activity activity = RallavelUnityActivityHelper.getActivity();
                rewardedInterstitialAd = new PWRewardedInterstitial(activity, adUnitId, listener);

                // Stored targeting is added to the fresh ad; without it, clear ensures the ad
                // starts with no base targeting.
                if (targeting != null) {
                    rewardedInterstitialAd.getTargeting().add(targeting);
                } else {
                    rewardedInterstitialAd.getTargeting().clear();
                }

                // A null map loads with base targeting only; otherwise the map is sent as per-load
                // targeting through PWLoadParams.
                if (customTargets == null) {
                    rewardedInterstitialAd.load();
                } else {
                    PWLoadParams loadParams = new PWLoadParams()
                            .withTargeting(customTargets);
                    rewardedInterstitialAd.load(loadParams);
                }
            }
        });
    }

    /**
     * True only while an ad is loaded and not yet consumed; once it has opened or failed to open,
     * this stays false until another load begins.
     */
    boolean isRewardedInterstitialReady() {
        return isRewardedInterstitialLoaded() && !isUsed;
    }
    public void showRewardedInterstitial() {
        RallavelUnityActivityHelper.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isUsed is not consulted here; without a loaded ad the call does nothing and
                // sends no event.
                if (isRewardedInterstitialLoaded()) {
                    rewardedInterstitialAd.show();
                }
            }
        });
    }

    private boolean isRewardedInterstitialLoaded() {
        // A local copy keeps the null check and isLoaded on one object even if a concurrent load
        // swaps the field.
        PWRewardedInterstitial rewardedInterstitialAd = this.rewardedInterstitialAd;
        if (rewardedInterstitialAd == null) {
            return false;
        }

        return rewardedInterstitialAd.isLoaded();
    }

    /**
     * Shared by each ad object created here, so events from any of them are handled by this one
     * listener.
     */
    private final PWFullScreenAd.Listener listener = new PWFullScreenAd.Listener() {
        @Override
        public void onFullScreenAdLoaded(PWFullScreenAd ad) {
            // Checks the manager's current ad rather than the callback's ad argument before
            // sending the loaded event.
            if (isRewardedInterstitialLoaded()) {
                RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedInterstitialAdLoadedEvent", adUnitId));
            }
        }
        @Override
        public void onFullScreenAdFailedToLoad(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedInterstitialAdFailedToLoadEvent", adUnitId));
        }

        @Override
        public void onFullScreenAdShowedFullScreenContent(PWFullScreenAd ad) {
            // Showing, failing to show and dismissal all mark the ad as used, so
            // isRewardedInterstitialReady turns false.
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedInterstitialAdOpenedEvent", adUnitId));
        }
        @Override
        public void onFullScreenAdFailedToShowFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedInterstitialAdFailedToOpenEvent", adUnitId));
        }
        @Override
        public void onFullScreenAdDismissedFullScreenContent(PWFullScreenAd ad) {
            isUsed = true;
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedInterstitialAdClosedEvent", adUnitId));
        }

        @Override
        public void onFullScreenAdReward(PWFullScreenAd ad, String rewardType, int rewardValue) {
            // The reward type and amount go into an AdReward object that build takes as an extra
            // argument.
            AdReward adReward = new AdReward(rewardType, rewardValue);
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedInterstitialAdEarnedEvent", adUnitId, adReward));
        }

        @Override
        public void onFullScreenAdImpression(PWFullScreenAd ad) {
            RallavelUnityPlugin.sendMessage(RallavelUnityMessageBuilder.build("PW_OnRewardedInterstitialAdRecordedImpressionEvent", adUnitId));
        }
    };
}
