/*
 * Names the states an ad can report, from None through Loading to Loaded, Failed or Destroyed.
 */
package com.melrelix.playwiresdk.ads

enum class AdLoadStatus {
    None,
    Prepared,
    Loading,
    Failed,
    Loaded,
    Destroyed
}
