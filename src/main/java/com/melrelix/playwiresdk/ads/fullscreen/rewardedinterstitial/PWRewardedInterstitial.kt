/*
 * Rewarded interstitial full-screen ad whose configuration, loading and validation are handled by
 * PWFullScreenAd, with the mode fixed to RewardedInterstitial. The secondary constructor supplies
 * the RallavelSDK providers and new fullscreen configure and load validators from
 * AdPreconditionValidatorFactory. The primary constructor lets callers inject those instead.
 * show() gives the base class an availability check and a presentation callback, and both work on
 * the adContent and fullScreenAdLoader it inherits.
 */
package com.melrelix.playwiresdk.ads.fullscreen.rewardedinterstitial

import android.app.Activity
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import java.lang.ref.WeakReference

class PWRewardedInterstitial(
    activity: Activity,
    adUnitName: String,
    listener: Listener? = null,
    configProvider: PWAdConfigurationProviderInterface,
    mediatorsProvider: PWAdMediatorsProviderInterface,
    adNetworkProvider: PWAdNetworkProviderInterface,
    configurePreconditionValidator: AdPreconditionValidator,
    loadPreconditionValidator: AdPreconditionValidator
) : PWFullScreenAd(
    activity,
    adUnitName,
    listener,
    PWAdMode.RewardedInterstitial,
    configProvider,
    mediatorsProvider,
    adNetworkProvider,
    configurePreconditionValidator,
    loadPreconditionValidator
) {
    /**
     * Held weakly and read again on each show() call, so a collected activity turns show() into a
     * no-op.
     */
    private val weakActivity = WeakReference(activity)

    /**
     * Each instance built this way gets its own pair of validators, created fresh by the factory.
     */
    constructor(
        activity: Activity,
        adUnitName: String,
        listener: Listener? = null
    ) : this(
        activity,
        adUnitName,
        listener,
        RallavelSDK.asPWAdUnitConfigurationProviderInterface,
        RallavelSDK.asPWAdMediatorsProviderInterface,
        RallavelSDK.asPWAdNetworkProviderInterface,
        AdPreconditionValidatorFactory.create(AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_CONFIGURE),
        AdPreconditionValidatorFactory.create(AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_LOAD),
    )

    /**
     * Shows the ad on the activity it was created with, once its content is available.
     * Does nothing if that activity is gone.
     */
    fun show() {
        val activity = weakActivity.get() ?: return
        super.show(
            isAdAvailable = { adContent != null },
            presentationHandler = {
                adContent?.let {
                    // If no loader is present, the safe call skips presentation without any error.
                    fullScreenAdLoader?.showAd(activity, it)
                }
            }
        )
    }
}
