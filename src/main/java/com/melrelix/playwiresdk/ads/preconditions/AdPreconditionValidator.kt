package com.melrelix.playwiresdk.ads.preconditions

/**
 * Callers get only a Boolean; failure details are logged together with logContext.
 */
interface AdPreconditionValidator {
    /**
     * @param params extra preconditions depend on
     * @param logContext extra context that will be logged
     * @return whether validation succeeded
     */
    fun validate(
        params: AdPreconditionValidatorParams? = null,
        logContext: Map<String, Any>? = null
    ): Boolean
}
