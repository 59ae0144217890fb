package com.melrelix.playwiresdk.consent

import android.app.Activity

import com.google.android.ump.ConsentRequestParameters

/**
 * Class that coordinates calls to [UserMessagingPlatform]
 */
class PWUMPManager(
    private val userMessagingPlatform: UserMessagingPlatformInterface = UserMessagingPlatformImpl(),
) : PWUMPManagerType {

    /**
     * Provide to configure once.
     */
    var debug: PWUMPDebug? = null

    /**
     * onComplete gets true only when the info update succeeds and the form step ends without an
     * error. Any failure gives false.
     */
    override fun requestConsent(activity: Activity, onComplete: ((Boolean) -> Unit)?) {
        val params = ConsentRequestParameters.Builder()

        debug?.let {
            params.setConsentDebugSettings(it.debugSettings)
        }

        val consentInfoParams = params.build()

        // Request an update for the consent information
        val consentInformation = userMessagingPlatform.getConsentInformation(activity)

        // Resetting the info for testing gdpr
        debug?.let {
            // Reset must come before the update request so the request starts from cleared stored
            // consent.
            if (it.reset) consentInformation.reset()
        }

        consentInformation.requestConsentInfoUpdate(
            activity,
            consentInfoParams,
            {
                // The consent information state was updated.
                loadAndShowConsentForm(
                    activity,
                    { onComplete?.invoke(true) },
                    { onComplete?.invoke(false) }
                )
            }) {
            // A failed info update never loads the form.
            onComplete?.invoke(false)
        }
    }

    private fun loadAndShowConsentForm(
        activity: Activity,
        success: (() -> Unit)?,
        failure: (() -> Unit)?,
    ) {
        // Loads a consent form and shows it if required.
        userMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
            // A non-null error means the form could not be loaded or shown.
            if (it != null) {
                failure?.invoke()
            } else {
                success?.invoke()
            }
        }
    }
}
