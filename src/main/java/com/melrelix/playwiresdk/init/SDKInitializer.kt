package com.melrelix.playwiresdk.init

import android.app.Activity
import com.melrelix.playwiremobile.RallavelMobileAds
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.RallavelSDK
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class SDKInitializer {
  suspend fun initialize(
      publisherId: String,
      appId: String,
      config: PWConfig,
      activity: Activity,
  ) {
    // Ad networks initialize one by one, in list order, before RallavelMobile starts.
    RallavelSDK.asPWAdNetworkProviderInterface.getAvailableAdNetworks().forEach { adNetwork ->
      adNetwork.initialize(activity, config)
    }
    // The flag stays false until the RallavelMobile callback reports a result.
    isRallavelMobileInitialized = initializeRallavelMobile(publisherId, appId, activity)
  }

  /**
   * Whether RallavelMobile initialized successfully.
   */
  var isRallavelMobileInitialized = false
    private set

  /**
   * The callback must fire exactly once. If it never fires, the caller stays suspended; a second
   * call throws IllegalStateException.
   */
  private suspend fun initializeRallavelMobile(
      publisherId: String,
      appId: String,
      activity: Activity,
  ): Boolean =
      suspendCoroutine { continuation ->
        RallavelMobileAds.initialize(activity, publisherId, appId) { isSuccess -> continuation.resume(isSuccess) }
      }
}
