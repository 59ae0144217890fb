/*
 * Defines the closed set of initialization failures, each an Exception with a fixed message, so a
 * when over them can be exhaustive.
 */
package com.melrelix.playwiresdk.init

sealed class PWInitError(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause) {
  class ConfigLoadFailed : PWInitError("Rallavel SDK failed to load the remote configuration file.")

  class ConfigParseFailed : PWInitError("Rallavel SDK downloaded the configuration, but the data was malformed.")

  class InitStarted : PWInitError("Rallavel SDK is currently initializing.")

  class InitDone : PWInitError("Rallavel SDK is already initialized.")

  /**
   * Uses the wrapped throwable as both cause and message text; a null error or null
   * localizedMessage gives "Unknown error".
   */
  class InitFailed(
      val underlyingError: Throwable?,
  ) : PWInitError(
          message = "Rallavel SDK initialization failed: ${underlyingError?.localizedMessage ?: "Unknown error"}",
          cause = underlyingError,
      )
}
