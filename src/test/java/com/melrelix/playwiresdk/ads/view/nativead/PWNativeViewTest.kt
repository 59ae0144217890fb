/*
 * Tests how PWNativeView renders GAM and AppLovin native ads into views supplied by the app, along
 * with its failure paths and the helpers that bind assets. TestFactory gives PWNativeView a new
 * TestContentView on each request and keeps all it made, so a test can find the rendered content
 * and count how many views were created. TestContentView exposes each asset slot as a real child
 * view and keeps the content passed to didSetAdContent. loadNative waits for the first revenue
 * report and idles once more, so the loaded, impression and revenue callbacks have all arrived
 * before the assertions.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.TestSupport
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.extensions.setImageOrHide
import com.melrelix.playwiresdk.extensions.setTextOrHide
import com.melrelix.playwiresdk_noncoppa.AppLovinNativeRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PWNativeViewTest {

    /**
     * Every asset slot is a real child except ad attribution, which is null, so visibility and
     * parent checks work on an actual hierarchy.
     */
    private class TestContentView(context: Context) : LinearLayout(context), PWNativeViewContentView {
        override val headlineTextView = TextView(context)
        override val bodyTextView = TextView(context)
        override val callToActionButton = Button(context)
        override val advertiserTextView = TextView(context)
        override val iconImageView = ImageView(context)
        override val starRatingView = FrameLayout(context)
        override val storeTextView = TextView(context)
        override val priceTextView = TextView(context)
        override val mediaView = FrameLayout(context)
        override val adAttributionView: TextView? = null
        var content: PWNativeViewContent? = null

        init {
            listOf(
                headlineTextView, bodyTextView, callToActionButton, advertiserTextView, iconImageView,
                starRatingView, storeTextView, priceTextView, mediaView
            ).forEach { addView(it) }
        }

        /**
         * Keeps the last content given, so tests can check values such as the star rating that no
         * text view shows.
         */
        override fun didSetAdContent(adContent: PWNativeViewContent) {
            content = adContent
        }
    }

    private class TestFactory(private val context: Context) : PWNativeViewFactory {
        val created = mutableListOf<TestContentView>()
        /**
         * Records each view it creates; tests call single() on the list to require exactly one
         * creation per load.
         */
        override fun createAdContentView() = TestContentView(context).also { created += it }
    }

    private class Events : PWViewAd.Listener, PWViewAd.RevenueListener {
        val names = mutableListOf<String>()
        val revenues = mutableListOf<PWAdRevenue>()
        override fun onViewAdLoaded(ad: PWViewAd) { names += "loaded" }
        override fun onViewAdFailedToLoad(ad: PWViewAd) { names += "failed" }
        override fun onViewAdImpression(ad: PWViewAd) { names += "impression" }
        override fun onViewAdClicked(ad: PWViewAd) { names += "clicked" }
        override fun onViewAdRevenuePaid(ad: PWViewAd, revenue: PWAdRevenue) { revenues += revenue }
    }

    private fun loadNative(activity: Activity, name: String, factory: TestFactory, events: Events) =
        PWNativeView(activity, name, factory, events).apply {
            revenueListener = events
            load()
            TestSupport.waitUntil { events.revenues.isNotEmpty() }
            TestSupport.idle()
        }

    @Test
    fun gamNativeAdIsRenderedIntoTheFactoryViewAndReportsImpressionAndRevenue() {
        val activity = TestSupport.startedActivity()
        val factory = TestFactory(activity)
        val events = Events()
        val view = loadNative(activity, "native", factory, events)

        assertEquals(AdLoadStatus.Loaded, view.loadStatus)
        assertEquals(listOf("loaded", "impression"), events.names)
        assertEquals(listOf(PWAdRevenue("Stand-in ad source", 0.0015, "USD")), events.revenues)
        val content = factory.created.single()
        // The factory view is wrapped twice: it sits in a NativeAdView, which sits in innerAdView,
        // a direct child of the PWNativeView.
        val adView = content.parent as NativeAdView
        assertSame(adView, view.googleNativeAdView)
        // The media content's start-muted flag must follow the SDK's mute setting.
        assertEquals(RallavelSDK.isMuted, adView.nativeAd!!.mediaContent!!.isStartMuted)
        assertSame(view.innerAdView, adView.parent)
        assertSame(view, view.innerAdView!!.parent)
        // The NativeAdView's asset views must be the factory's own views, not copies of them.
        assertSame(content.headlineTextView, adView.headlineView)
        assertSame(content.callToActionButton, adView.callToActionView)
        assertEquals("Stand-in headline", content.headlineTextView.text.toString())
        assertEquals("Stand-in body", content.bodyTextView.text.toString())
        assertEquals("Install", content.callToActionButton.text.toString())
        assertEquals("Stand-in store", content.storeTextView.text.toString())
        listOf(content.headlineTextView, content.bodyTextView, content.callToActionButton,
            content.storeTextView, content.iconImageView, content.starRatingView)
            .forEach { assertEquals(View.VISIBLE, it.visibility) }
        assertEquals(View.GONE, content.advertiserTextView.visibility)
        assertEquals(View.GONE, content.priceTextView.visibility)
        assertEquals("Stand-in headline", content.content?.headline)
        assertEquals(4.5, content.content?.starRating)
    }

    @Test
    fun appLovinNativeAdIsBoundInsideAMaxViewAndReportsRevenueOnce() {
        val activity = TestSupport.startedActivity()
        val factory = TestFactory(activity)
        val events = Events()
        val view = loadNative(activity, "native_applovin", factory, events)

        assertEquals(AdLoadStatus.Loaded, view.loadStatus)
        assertEquals(listOf("loaded", "impression"), events.names)
        assertEquals(listOf(PWAdRevenue("Stand-in network", 0.0015, "USD")), events.revenues)
        val content = factory.created.single()
        // For AppLovin the content sits in a MaxNativeAdView instead, and no Google native view is
        // kept.
        val maxView = content.parent as MaxNativeAdView
        assertSame(view.innerAdView, maxView.parent)
        assertNull(view.googleNativeAdView)
        assertEquals("Stand-in title", content.headlineTextView.text.toString())
        assertEquals("Install", content.callToActionButton.text.toString())
        listOf(content.headlineTextView, content.bodyTextView, content.callToActionButton,
            content.iconImageView, content.starRatingView, content.mediaView)
            .forEach { assertEquals(View.VISIBLE, it.visibility) }
        listOf(content.advertiserTextView, content.storeTextView, content.priceTextView)
            .forEach { assertEquals(View.GONE, it.visibility) }
        assertEquals(4.0, content.content?.starRating)

        (view.adLoader as MaxNativeAdListener).onNativeAdClicked(MaxAd("al-native", MaxAdFormat.NATIVE, null))
        assertEquals(listOf("loaded", "impression", "clicked"), events.names)
    }

    @Test
    fun aViewWithoutFactoryOrWithoutAdUnitIdEndsFailed() {
        val activity = TestSupport.startedActivity()
        val events = Events()
        // One view has no factory and the other uses a unit with no ad unit ID. Both must end
        // Failed, and neither may report an impression.
        val noFactory = PWNativeView(activity).apply { listener = events }
        noFactory.adUnitName = "native"
        noFactory.load()
        val noId = PWNativeView(activity, "native_noid", TestFactory(activity), events)
        noId.load()

        TestSupport.waitUntil {
            noFactory.loadStatus == AdLoadStatus.Failed && noId.loadStatus == AdLoadStatus.Failed
        }
        TestSupport.idle()
        assertEquals(AdLoadStatus.Failed, noFactory.loadStatus)
        assertEquals(AdLoadStatus.Failed, noId.loadStatus)
        assertTrue("impression" !in events.names)
    }

    @Test
    fun blankAssetsAreHiddenAndLowStarRatingsAreNotShown() {
        // A plain activity is enough here because the helpers and the renderer are called
        // directly, without starting the SDK.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val text = TextView(activity)
        text.setTextOrHide("Hi")
        assertEquals(View.VISIBLE to "Hi", text.visibility to text.text.toString())
        // Text that is only whitespace counts as blank and hides the view, and so does an empty
        // string on a button.
        text.setTextOrHide(" \t")
        assertEquals(View.GONE, text.visibility)
        val button = Button(activity)
        button.setTextOrHide("")
        assertEquals(View.GONE, button.visibility)
        val image = ImageView(activity)
        image.setImageOrHide(ColorDrawable())
        assertEquals(View.VISIBLE, image.visibility)
        // A null drawable hides the image; a non-null one shows it.
        image.setImageOrHide(null)
        assertEquals(View.GONE, image.visibility)

        // The cut-off is 3.0: a rating of 2.9 hides the star rating view and 3.0 shows it.
        for ((rating, expected) in listOf(2.9 to View.GONE, 3.0 to View.VISIBLE)) {
            val nativeAd = object : MaxNativeAd(activity) {
                override fun getStarRating(): Double = rating
            }
            val factory = TestFactory(activity)
            // Renders into a new FrameLayout with an anonymous MaxNativeAd that overrides only the
            // rating, so the check depends on the rating alone.
            AppLovinNativeRenderer(MaxNativeAdLoader("al-native")).render(
                FrameLayout(activity), MaxAd("al-native", MaxAdFormat.NATIVE, nativeAd), factory, PWNativeView(activity)
            )
            assertEquals("rating $rating", expected, factory.created.single().starRatingView.visibility)
        }
    }
}
