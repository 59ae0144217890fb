/*
 * Exposes the current start stage to components that need it.
 */
package unnamed

interface InitializationStateProviderInterface {
    fun getInitializationState(): InitializationState
}
