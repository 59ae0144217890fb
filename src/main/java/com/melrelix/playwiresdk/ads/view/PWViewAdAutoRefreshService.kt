/*
 * Keeps at most one delayed refresh posted on the main-looper handler; each schedule cancels the
 * previous one.
 */
package com.melrelix.playwiresdk.ads.view

import android.os.Handler
import android.os.Looper

/**
 * Holds one pending refresh at a time on the main looper.
 */
internal class PWViewAdAutoRefreshService : PWViewAdAutoRefreshServiceInterface {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    override fun scheduleAutoRefresh(delayMillis: Int, action: () -> Unit) {
        invalidateLoad()
        val runnable = Runnable {
            // pending is cleared before action runs, so action can schedule the next refresh
            // without cancelling itself.
            pending = null
            action()
        }
        pending = runnable
        handler.postDelayed(runnable, delayMillis.toLong())
    }

    override fun invalidateLoad() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
