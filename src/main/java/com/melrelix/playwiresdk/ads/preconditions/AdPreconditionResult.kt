package com.melrelix.playwiresdk.ads.preconditions

sealed class AdPreconditionResult {
    /**
     * details are handed to the notifier as the failure's detail.
     */
    data class Failure(val details: Map<String, String>) : AdPreconditionResult()
    object Satisfied : AdPreconditionResult()
}
