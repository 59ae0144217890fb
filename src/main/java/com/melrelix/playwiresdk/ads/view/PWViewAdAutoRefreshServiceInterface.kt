package com.melrelix.playwiresdk.ads.view

internal interface PWViewAdAutoRefreshServiceInterface {
    /**
     * Runs action after delayMillis, replacing any refresh still pending.
     */
    fun scheduleAutoRefresh(delayMillis: Int, action: () -> Unit)

    /**
     * Cancels the pending refresh, if any.
     */
    fun invalidateLoad()
}
