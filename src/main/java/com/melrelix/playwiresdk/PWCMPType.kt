package com.melrelix.playwiresdk

/**
 * The consent platform the SDK runs before requesting ads. With None, ads are requested as
 * non-personalized.
 */
enum class PWCMPType {
    GoogleUmp,
    None
}
