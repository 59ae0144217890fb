/* Stand-in for the maker's RallavelMobile rendering SDK entry point: initialization always succeeds, later on the main looper. */
package com.melrelix.playwiremobile

import android.content.Context
import android.os.Handler
import android.os.Looper

object RallavelMobileAds {
    var isInitialized = false
        private set

    fun initialize(context: Context, publisherId: String, appId: String, callback: (Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            isInitialized = true
            callback(true)
        }
    }
}
