package com.melrelix.playwiresdk.analytics

/**
 * Ties a request's analytics entry to its response and impression entries.
 */
internal data class RequestKey(val value: String)

internal interface RequestKeyProvider {
    fun newRequestKey(): RequestKey
}
