package com.melrelix.playwiresdk

/**
 * The demand partners an app-supplied [com.melrelix.playwiresdk.mediation.PWAdMediator] adapts.
 */
enum class PWAdMediatorType {
    Amazon,
    AppLovin,
    Chartboost,
    Fyber,
    InMobi,
    IronSource,
    Meta,
    Moloco,
    Pangle,
    Unity,
    Vungle
}
