package com.melrelix.playwiresdk

import android.util.Log

/**
 * Reports SDK events to the log, with the ad's context and the event's payload.
 */
object PWNotifier {
    private const val TAG = "PWNotifier"

    fun notifyEvent(
        name: String,
        success: Boolean,
        context: Map<String, Any>? = null,
        payload: Map<String, Any?>? = null
    ) {
        Log.i(TAG, "$name success=$success context=${context ?: emptyMap<String, Any>()} payload=${payload ?: emptyMap<String, Any?>()}")
    }

    /**
     * Milliseconds since the epoch.
     */
    fun timestamp(): Long = System.currentTimeMillis()
}
