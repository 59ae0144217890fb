/*
 * Shows a banner ad that loads through one of two paths. When the unit includes native ads, GAM is
 * the only network and the first GAM size maps to a native banner mode, the combined loader
 * requests either a native or a banner ad and swaps the returned view in. Otherwise the base
 * view-ad loader loads the ad, with an optional GAM request builder. Every constructor sets up the
 * same configure validator and a new combined loader. A native ad from the combined path is kept
 * in nativeAd and destroyed when it is replaced, when the standard path runs, or when the inner
 * view is torn down.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.setSize
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorImpl
import com.melrelix.playwiresdk.ads.preconditions.AdUnitSizePrecondition
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.headerbidding.PWAdBid

internal class PWBannerView : PWViewAd {
    constructor(context: Context) : super(context) {
        // The configure check uses the shared view-configure conditions plus an ad-unit size
        // precondition, and reports under that validation type's event; the other constructors
        // repeat this setup.
        configurePreconditionValidator = AdPreconditionValidatorImpl(
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions +
                    AdUnitSizePrecondition(),
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
        )

        combinedNativeBannerLoader = PWCombinedNativeBannerLoader()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        configurePreconditionValidator = AdPreconditionValidatorImpl(
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions +
                    AdUnitSizePrecondition(),
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
        )

        combinedNativeBannerLoader = PWCombinedNativeBannerLoader()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        configurePreconditionValidator = AdPreconditionValidatorImpl(
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions +
                    AdUnitSizePrecondition(),
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
        )

        combinedNativeBannerLoader = PWCombinedNativeBannerLoader()
    }

    constructor(
        context: Context?,
        adUnitName: String,
        listener: Listener? = null
    ) :
            super(context, adUnitName, listener) {
        configurePreconditionValidator = AdPreconditionValidatorImpl(
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions +
                    AdUnitSizePrecondition(),
            AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
        )

        combinedNativeBannerLoader = PWCombinedNativeBannerLoader()
    }

    override fun adMode(): PWAdMode = PWAdMode.Banner

    /**
     * Each entry in the loader's adViews map becomes one PWAd built from the entry's key and view.
     * With no loader the result is an empty list.
     */
    override fun getAdContents(): List<PWAd> = viewAdLoader
            ?.adViews
            ?.map { PWAd(it.key, it.value, null) }
            ?: emptyList()


    override fun createInnerAdView(context: Context): ViewGroup? {
        val loader = viewAdLoader
        // With no loader there is nothing to build, so the load is marked failed and no container
        // is returned.
        if (loader == null) {
            loadStatus = AdLoadStatus.Failed
            return null
        }
        // All views the loader creates are stacked in one FrameLayout, in the map's iteration
        // order.
        return FrameLayout(context).also {
            loader.createAdViews(context).map { it.value }.forEach { adView ->
                it.addView(adView)
            }
        }
    }

    override fun destroyInnerAdView() {
        // The native ad is destroyed before the reference is cleared so it does not outlive the
        // view.
        nativeAd?.destroy()
        nativeAd = null
        viewAdLoader?.destroyAdViews()
    }

    /**
     * For example, a native-enabled unit with networks [GAM] whose first size gives a mode takes
     * the combined path. With networks [GAM, another], or a first size for which forAdSize returns
     * null, it falls through to the standard loader.
     */
    override fun loadInnerAdView(adUnit: PWAdUnit, adBid: PWAdBid?) {
        // The combined native/banner path is only used when GAM is the sole network
        if (adUnit.includeNative &&
            viewAdLoader?.adNetworkTypes?.singleOrNull() == PWAdNetworkType.GAM &&
            PWNativeBannerMode.forAdSize(adUnit.gadSizes?.firstOrNull()) != null
        ) {
            // The callback destroys any earlier native ad before storing the new one, which is
            // null for a banner response. It then swaps in the returned view, resizes to the
            // response size if one is given and logs success.
            combinedNativeBannerLoader.load(
                context = context,
                adUnit = adUnit,
                listener = createGAMAdListener(),
                request = createGAMRequestBuilder(adBid).build(),
                onRevenuePaid = { handleAdPaid(it) },
                callback = {
                    nativeAd?.destroy()
                    nativeAd = it.nativeAd
                    replaceInnerAdView(adView = it.adView)
                    it.adSize?.run {
                        // A banner response carries the served AdManagerAdView size. A native
                        // response carries the first configured size.
                        setSize(width, height)
                    }

                    logLoadSuccess()
                }
            )
            // Returning here means the standard loader's loadAd is not called on the combined
            // path.
            return
        }

        // Taking the standard path drops any native ad left over from an earlier combined load.
        nativeAd?.destroy()
        nativeAd = null

        val loader = viewAdLoader
        if (loader == null) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        loader.loadAd(
            context,
            mutableMapOf<String, Any>().apply {
                // The request builder is only passed when GAM is one of the networks; otherwise
                // the extras map stays empty.
                if (loader.adNetworkTypes.contains(PWAdNetworkType.GAM)) {
                    this["GAMAdRequestBuilder"] = createGAMRequestBuilder(adBid)
                }
            }
        )
    }

    /**
     * The current inner view is removed before the new one is stored and added, so only one stays
     * attached.
     */
    private fun replaceInnerAdView(adView: ViewGroup) {
        removeInnerAdView()
        innerAdView = adView
        addInnerView(adView)
    }

    /**
     * This is set only by the combined path's callback.
     */
    private var nativeAd: NativeAd? = null
    internal var combinedNativeBannerLoader: PWCombinedNativeBannerLoaderInterface
}
