/*
 * Passes only when the initialization state provider reports READY; every other state fails with a
 * message that the SDK is not ready.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.RallavelSDK
import unnamed.InitializationState
import unnamed.InitializationStateProviderInterface

/**
 * Defaults to RallavelSDK's own state; another provider can be passed through the constructor.
 */
class SDKReadyAdPrecondition(
    private val initStateProvider: InitializationStateProviderInterface = RallavelSDK.asInitializationStateProviderInterface
) : AdPrecondition<Unit> {
    /**
     * The state is queried on every call, so the same instance can fail before initialization
     * finishes and pass afterwards.
     */
    override fun check(params: Unit): AdPreconditionResult =
        if (initStateProvider.getInitializationState() == InitializationState.READY) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                details = mapOf(
                    "error" to "SDK is not initialized or ready"
                )
            )
        }
}
