/*
 * An Error subclass for ad failures that carries only a message.
 */
package com.melrelix.playwiresdk.ads

class PWError(message: String?) : Error(message)
