package com.melrelix.playwiresdk.consent

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

interface UserMessagingPlatformInterface {
    fun getConsentInformation(activity: Activity): ConsentInformation

    /**
     * onDismissed gets null when no form was needed or the form was answered.
     */
    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit)
}
