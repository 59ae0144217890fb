package com.melrelix.playwiresdk.ads.preconditions

sealed class AdPreconditionResult {
    /**
     * errorData is handed to the notifier as the failure's detail.
     */
    data class Failure(val errorData: Map<String, String>) : AdPreconditionResult()
    object Satisfied : AdPreconditionResult()
}
