package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.init.PWInitError

/**
 * Receives the result of [RallavelSDK.start] on the main thread; error is null on success.
 */
fun interface PWInitCallback {
    fun onComplete(success: Boolean, error: PWInitError?)
}
