/*
 * Checks the Home header and control row, whose behaviour depends on config values served by the
 * stub backend and on Constants.SHOW_ADS. Each test edits backend.config before launch, or flips
 * SHOW_ADS after it, then clicks a view. It then inspects the intent Robolectric recorded as the
 * next started activity, or the latest toast. With ads on, support opens an email chooser and VIP
 * opens the premium screen; with ads off, support opens a messaging activity and VIP only shows a
 * toast. Rate falls back to a web store page when the store app intent does not resolve.
 */
package com.pelrorex.footymedia

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.facebook.ads.NativeAdLayout
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.ui.GoPremium.GoPremiumActivity
import com.pelrorex.footymedia.ui.Widgets.IconView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import zendesk.messaging.MessagingActivity

class HomeControlsTest : AppTest() {
    @Test
    fun theHeaderImageOpensItsLink() {
        val main = launch()
        // The default config gives an image header whose click opens its link; the native ad
        // container stays hidden.
        main.findViewById<View>(R.id.adImage).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://backend.footymedia.example/news", opened.dataString)
        assertEquals(View.GONE, main.findViewById<NativeAdLayout>(R.id.adContainer).visibility)
    }

    @Test
    fun anAdHeaderReplacesTheImageWhileAdsAreOn() {
        // Setting main_header to "ad" replaces the image with the native ad container.
        backend.config.put("main_header", "ad")
        val main = launch()
        assertEquals(View.GONE, main.findViewById<View>(R.id.adImage).visibility)
        assertEquals(View.VISIBLE, main.findViewById<NativeAdLayout>(R.id.adContainer).visibility)
    }

    @Test
    fun withoutShowTopTheHeaderAndControlsAreHidden() {
        // Setting show_top to false hides both the header and the control row.
        backend.config.put("show_top", false)
        val main = launch()
        assertEquals(View.GONE, main.findViewById<View>(R.id.home_top).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.home_controls).visibility)
    }

    @Test
    fun theControlsShowTheirIconsAndActWhileAdsAreOn() {
        val main = launch()
        // Each icon is set from code, so an empty drawable means setIcon was never called for that
        // control.
        for (id in listOf(R.id.servicer, R.id.vip, R.id.rate, R.id.share)) {
            assertNotNull(main.findViewById<IconView>(id).drawable)
        }
        assertEquals("Email", main.findViewById<TextView>(R.id.servicer_text).text)
        main.findViewById<View>(R.id.servicer).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real email intent in EXTRA_INTENT. The scheme-specific part of its
        // mailto data is the address.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("help@support.example", email.data!!.schemeSpecificPart)
        main.findViewById<View>(R.id.vip).performClick()
        assertEquals(GoPremiumActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.rate).performClick()
        assertEquals("market://details?id=com.livefootball.flicksports", shadowOf(main).nextStartedActivity.dataString)
        main.findViewById<View>(R.id.share).performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
    }

    @Test
    fun withoutAdsSupportOpensTheChatAndVipSaysSo() {
        val main = launch()
        // Flipped after launch, so this shows the click handlers read the shared flag when
        // clicked, not when Home was built.
        Constants.SHOW_ADS = false
        main.findViewById<View>(R.id.servicer).performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(MessagingActivity::class.java.name, chat.component!!.className)
        // The default is true, so the assertion proves the extra is actually set to false.
        assertEquals(false, chat.getBooleanExtra("agent_availability", true))
        main.findViewById<View>(R.id.vip).performClick()
        assertEquals("You're already using VIP Subscription", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateFallsBackToTheWebStoreWithoutAStoreApp() {
        val main = launch()
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.livefootball.flicksports"))
        // Only the web store intent resolves. checkActivities(true) makes starting an unresolvable
        // intent throw, so the rate handler must fall back to the web page.
        shadowOf(main.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser.example"; name = "Browser" }
        })
        shadowOf(main.application).checkActivities(true)
        main.findViewById<View>(R.id.rate).performClick()
        assertEquals(web.dataString, shadowOf(main).nextStartedActivity.dataString)
    }
}
