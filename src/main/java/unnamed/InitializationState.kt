/*
 * Stages of SDK start; a FAILED start can be retried.
 */
package unnamed

enum class InitializationState {
    IDLE,
    INITIALIZING,
    READY,
    FAILED
}
