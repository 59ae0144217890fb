package com.melrelix.playwiresdk.consent

import android.content.Context

import com.google.android.ump.ConsentDebugSettings

/**
 * Debug settings for google's consent request.
 *
 * Under the hood mostly wraps [ConsentDebugSettings].
 */
class PWUMPDebug(
    /**
     * Consent debug settings built by google's library.
     */
    internal val debugSettings: ConsentDebugSettings,

    /**
     * If true will reset info before doing a consent request.
     * Used to test gdpr.
     */
    internal val reset: Boolean,
) {
    /**
     * Builder to define the debug settings
     */
    class PWUMPDebugBuilder(context: Context) {
        /**
         * The context is only handed to the UMP builder.
         */
        private val debugSettingsBuilder: ConsentDebugSettings.Builder = ConsentDebugSettings.Builder(context)

        /**
         * Defaults to false, so stored consent info is kept unless resettingInfo is called.
         */
        private var reset: Boolean = false


        /**
         * Specify the device as being in an EEA geography.
         *
         * Uses [ConsentDebugSettings.Builder.setDebugGeography] under the hood.
         */
        fun forcingEEALocation(): PWUMPDebugBuilder {
            debugSettingsBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            return this
        }

        /**
         * Specify the device as not being in an EEA geography.
         *
         * Uses [ConsentDebugSettings.Builder.setDebugGeography] under the hood.
         */
        fun forcingNotEEALocation(): PWUMPDebugBuilder {
            // Both location methods set the same debug geography, so whichever is called last
            // wins.
            debugSettingsBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA)
            return this
        }

        /**
         * Add a test device for debug mode.
         *
         * Uses [ConsentDebugSettings.Builder.addTestDeviceHashedId] under the hood.
         *
         * @param deviceId The hashed id of the test device.
         */
        fun addTestDeviceHashedId(deviceId: String): PWUMPDebugBuilder {
            // Can be called repeatedly to register several devices. The value must be the hashed
            // id, not a raw device id.
            debugSettingsBuilder.addTestDeviceHashedId(deviceId)
            return this
        }

        /**
         * Resets ump sdk persisted information before making a consent info request.
         */
        fun resettingInfo(): PWUMPDebugBuilder {
            reset = true
            return this
        }

        /**
         * Finalize the building of the debug settings, and returns a [PWUMPDebug] object
         */
        fun build(): PWUMPDebug {
            // The reset flag lives outside ConsentDebugSettings, so it is carried alongside the
            // built settings.
            return PWUMPDebug(
                debugSettings = debugSettingsBuilder.build(),
                reset = reset
            )
        }
    }
}
