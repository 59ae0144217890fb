/*
 * Forwards both interface calls directly to the static UserMessagingPlatform API, so code that
 * depends on the interface can take another implementation.
 */
package com.melrelix.playwiresdk.consent

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Hands on to Google's User Messaging Platform.
 */
class UserMessagingPlatformImpl : UserMessagingPlatformInterface {
    override fun getConsentInformation(activity: Activity): ConsentInformation =
        UserMessagingPlatform.getConsentInformation(activity)

    override fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) {
        // The lambda adapts the SDK's listener to the Kotlin callback and passes its FormError, or
        // null, unchanged.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { onDismissed(it) }
    }
}
