/*
 * Each ValidationType maps to a fixed, ordered list of preconditions and to the event name used
 * when one fails. create() turns a type into an AdPreconditionValidatorImpl. Configure types
 * require status none and load types require status prepared. The fullscreen lists match the ad
 * view lists except that they omit AdUnitNamePrecondition.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdPreconditionValidatorFactory {
    enum class ValidationType {
        AD_VIEW_CONFIGURE,
        AD_VIEW_LOAD,
        FULLSCREEN_CONFIGURE,
        FULLSCREEN_LOAD;

        /**
         * This is a getter, so every access builds new precondition instances. Order matters
         * because the validator stops at the first failure, so the GAM id and SDK readiness checks
         * are reported before any ad unit checks.
         */
        val conditions: List<AdPrecondition<*>> get() {
            return when (this) {
                AD_VIEW_CONFIGURE -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusNonePrecondition(),
                    AdUnitPrecondition(),
                    AdUnitNamePrecondition(),
                    AdModePrecondition(),
                )
                AD_VIEW_LOAD -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusPreparedPrecondition(),
                    AdUnitPrecondition(),
                    AdUnitNamePrecondition(),
                    AdModePrecondition(),
                )
                FULLSCREEN_CONFIGURE -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusNonePrecondition(),
                    AdUnitPrecondition(),
                    AdModePrecondition(),
                )
                FULLSCREEN_LOAD -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusPreparedPrecondition(),
                    AdUnitPrecondition(),
                    AdModePrecondition(),
                )
            }
        }

        /**
         * Every failure from one validator is reported under this single event name, whichever
         * precondition failed.
         */
        val event: String get() {
            return when (this) {
                AD_VIEW_CONFIGURE, FULLSCREEN_CONFIGURE -> "adInitError"
                AD_VIEW_LOAD, FULLSCREEN_LOAD -> "adLoadError"
            }
        }
    }

    companion object {
        fun create(type: ValidationType) =
            AdPreconditionValidatorImpl(type.conditions, type.event)
    }
}
