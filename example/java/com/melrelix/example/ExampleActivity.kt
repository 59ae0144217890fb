/*
 * Starts the SDK and, once start reports success or InitDone, inflates the sample layout and wires
 * up three ads: the banner found by tag, a native view built from the app's own content layout,
 * and a rewarded ad that is shown as soon as it loads. The banner and the native view share one
 * event listener and one revenue listener. Every callback only prints a line through log.
 * Dismissing the rewarded ad sets the companion's dismissed flag, and the Robolectric run polls
 * that flag to end.
 */
package com.melrelix.example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.melrelix.playwiresdk.PWInitCallback
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.init.PWInitError
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd
import com.melrelix.playwiresdk.ads.fullscreen.rewarded.PWRewarded
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContent
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContentView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewFactory

/**
 * The host app's part: start the SDK, then show a banner from XML, a native ad and a rewarded ad,
 * printing every callback.
 */
class ExampleActivity : Activity() {
    /**
     * Nullable because the ad is created only after start succeeds. The full-screen listener reads
     * this field to show the ad once it has loaded.
     */
    private var rewarded: PWRewarded? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showAds runs only inside this callback, so no ad is created before the SDK has started.
        // On any other error, no content view is set.
        RallavelSDK.start(PUBLISHER_ID, APP_ID, this, PWInitCallback { success, error ->
            log("start: success=$success error=${error?.message}")
            // Started before (by another screen) is as good as started now.
            if (success || error is PWInitError.InitDone) showAds()
        })
    }

    private fun showAds() {
        // The layout must tag its views "banner" and "native", because both are found by tag
        // below.
        val root = layoutInflater.inflate(R.layout.sample_activity, null) as ViewGroup
        setContentView(root)
        // Only the listeners are attached here. This code makes no load call for the banner.
        root.findViewWithTag<PWViewAd>("banner").apply {
            listener = viewListener
            revenueListener = viewRevenueListener
        }

        // Built in code with the "native" unit name and the content factory. load() is called only
        // after the view has been added to its container.
        val native = PWNativeView(this, "native", contentFactory, viewListener)
        native.revenueListener = viewRevenueListener
        root.findViewWithTag<FrameLayout>("native").addView(native)
        native.load()

        // Both listeners are set before load(), so they receive this load's events.
        rewarded = PWRewarded(this, "rewarded", fullScreenListener).apply {
            revenueListener = object : PWFullScreenAd.RevenueListener {
                override fun onFullScreenAdRevenuePaid(ad: PWFullScreenAd, revenue: PWAdRevenue) =
                    log("rewarded ${ad.adUnitName}: revenue $revenue")
            }
            load()
        }
    }

    /**
     * Shared by the banner and the native view; ad.adUnitName tells their lines apart.
     */
    private val viewListener = object : PWViewAd.Listener {
        override fun onViewAdLoaded(ad: PWViewAd) = log("view ${ad.adUnitName}: loaded")
        override fun onViewAdFailedToLoad(ad: PWViewAd) = log("view ${ad.adUnitName}: failed to load")
        override fun onViewAdClicked(ad: PWViewAd) = log("view ${ad.adUnitName}: clicked")
        override fun onViewAdOpened(ad: PWViewAd) = log("view ${ad.adUnitName}: opened")
        override fun onViewAdClosed(ad: PWViewAd) = log("view ${ad.adUnitName}: closed")
        override fun onViewAdImpression(ad: PWViewAd) = log("view ${ad.adUnitName}: impression")
    }

    private val viewRevenueListener = object : PWViewAd.RevenueListener {
        override fun onViewAdRevenuePaid(ad: PWViewAd, revenue: PWAdRevenue) =
            log("view ${ad.adUnitName}: revenue $revenue")
    }

    private val fullScreenListener = object : PWFullScreenAd.Listener {
        override fun onFullScreenAdLoaded(ad: PWFullScreenAd) {
            log("rewarded ${ad.adUnitName}: loaded, showing")
            // Shows the ad held in the rewarded field; nothing happens while that field is null.
            rewarded?.show()
        }
        override fun onFullScreenAdFailedToLoad(ad: PWFullScreenAd) = log("rewarded ${ad.adUnitName}: failed to load")
        override fun onFullScreenAdShowedFullScreenContent(ad: PWFullScreenAd) = log("rewarded ${ad.adUnitName}: showed")
        override fun onFullScreenAdFailedToShowFullScreenContent(ad: PWFullScreenAd) = log("rewarded ${ad.adUnitName}: failed to show")
        override fun onFullScreenAdImpression(ad: PWFullScreenAd) = log("rewarded ${ad.adUnitName}: impression")
        override fun onFullScreenAdReward(ad: PWFullScreenAd, type: String, amount: Int) =
            log("rewarded ${ad.adUnitName}: reward $amount $type")
        override fun onFullScreenAdDismissedFullScreenContent(ad: PWFullScreenAd) {
            log("rewarded ${ad.adUnitName}: dismissed")
            // This is the only place that sets dismissed, and the androidApp test waits on it.
            dismissed = true
        }
    }

    private val contentFactory = object : PWNativeViewFactory {
        // Builds a new content view on every call; the renderer asks for one on each render.
        override fun createAdContentView(): PWNativeViewContentView = ExampleNativeContentView(this@ExampleActivity)
    }

    /**
     * The app's own native layout: the views the SDK fills.
     */
    private class ExampleNativeContentView(activity: Activity) : LinearLayout(activity), PWNativeViewContentView {
        override val headlineTextView = TextView(activity)
        override val bodyTextView = TextView(activity)
        override val callToActionButton = Button(activity)
        override val mediaView = FrameLayout(activity)
        /**
         * The attribution label's text is fixed; the SDK does not fill it.
         */
        override val adAttributionView = TextView(activity).apply { text = "Ad" }

        init {
            orientation = VERTICAL
            // The order of addView sets the vertical order on screen: attribution, headline,
            // media, body, button.
            listOf(adAttributionView, headlineTextView, mediaView, bodyTextView, callToActionButton).forEach { addView(it) }
        }

        /**
         * The renderer calls this last, after it has filled and registered the views.
         */
        override fun didSetAdContent(adContent: PWNativeViewContent) =
            log("native content: ${adContent.headline} / ${adContent.body} / ${adContent.callToAction}")
    }

    companion object {
        /**
         * These two ids are also passed to start by the Unity test in ExampleRun.
         */
        const val PUBLISHER_ID = "pub-example"
        const val APP_ID = "com.melrelix.example"

        /**
         * Set once the rewarded ad has been shown and dismissed.
         */
        var dismissed = false

        /**
         * Writes to standard output with an [example] prefix, so the lines show up in the test
         * run's output.
         */
        fun log(message: String) = println("[example] $message")
    }
}
