/*
 * Tests of the splash start-up path. The splash first looks up the network ("GET /json") and then
 * posts to the config endpoint. Depending on the answers, it opens MainActivity, shows a blocking
 * dialog, stays put, or closes with a toast. Before calling startSplash, each test changes the
 * lookup answer, the config, the backend's availability or the purchase state, and then checks the
 * Constants the splash fills or the intents it starts. dialogOf is shared by the dialog tests and
 * waits for the fragment tagged "Dialog".
 */
package com.pelrorex.footymedia

import android.content.Intent
import android.widget.TextView
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.Utils.FootyDialog
import com.pelrorex.footymedia.ui.Activities.MainActivity
import com.pelrorex.footymedia.ui.Activities.SplashActivity
import com.pelrorex.footymedia.ui.GoPremium.GoPremiumActivity
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.interfaces.MakePurchaseListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {
    @Test
    fun splashLooksUpTheCountryPostsItAndOpensMain() {
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("PK", Constants.COUNTRY_CODE)
        assertTrue(Constants.SHOW_ADS)
        assertEquals("http://backend.footymedia.example/images/header.png", Constants.MAIN_HEADER_IMAGE)
        // The exact list also fixes the order, lookup before config, and shows that no other
        // request was made before the splash finished.
        assertEquals(listOf("GET /json 200", "POST /api/config 200"), backend.log)
    }

    @Test
    fun aGoogleNetworkIsSentAsGGAndPutsTheAppInReview() {
        // Only the lookup's org changes here. The country code sent becomes "GG" and the review
        // flag follows from it.
        backend.settings.put("org", "Google LLC")
        waitUntil { startSplash().isFinishing }
        assertEquals("GG", Constants.COUNTRY_CODE)
        assertTrue(Constants.IN_REVIEW)
    }

    @Test
    fun aUserWithoutAdsIsSentAsPremiumAndGetsNoAds() {
        // A purchase is completed before the splash starts, so the splash sees a user without ads.
        // The listener's callbacks are empty because the test only checks the outcome through
        // Constants.
        Purchases.sharedInstance.setTestStore(Offering(listOf(Package("\$rc_annual"))), null)
        // get() without setup() gives an activity instance whose lifecycle has not run. It only
        // supplies the Activity that purchasePackage takes.
        Purchases.sharedInstance.purchasePackage(Robolectric.buildActivity(GoPremiumActivity::class.java).get(), Package("\$rc_annual"), object : MakePurchaseListener {
            override fun onCompleted(purchase: com.android.billingclient.api.Purchase, purchaserInfo: com.revenuecat.purchases.PurchaserInfo) {}
            override fun onError(error: com.revenuecat.purchases.PurchasesError, userCancelled: Boolean) {}
        })
        waitUntil { startSplash().isFinishing }
        assertFalse(Constants.SHOW_ADS)
        assertEquals("PREMIUM", Constants.COUNTRY_CODE)
        // The premium answer turns every *_enabled ad flag off, including these two.
        assertFalse(Constants.LAUNCH_AD_ENABLED)
        assertFalse(Constants.SETTINGS_AD_ENABLED)
    }

    /**
     * Waits for the tag and then looks it up again. The cast throws ClassCastException if another
     * fragment type holds that tag.
     */
    private fun dialogOf(splash: SplashActivity): FootyDialog {
        waitUntil { splash.supportFragmentManager.findFragmentByTag("Dialog") != null }
        return splash.supportFragmentManager.findFragmentByTag("Dialog") as FootyDialog
    }

    @Test
    fun anExpiredAppShowsItsDialogWhoseActionOpensTheNewApp() {
        backend.config.put("down_new_app", true)
        val splash = startSplash()
        val dialog = dialogOf(splash)
        assertEquals("App Expired", dialog.mTitle!!.text.toString())
        assertEquals("This app has moved: please install the new one.", dialog.mBody!!.text.toString())
        // The splash stays open while the dialog is shown.
        assertFalse(splash.isFinishing)
        dialog.mActionButton!!.performClick()
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://backend.footymedia.example/new-app", opened.dataString)
        dialog.mCancelButton!!.performClick()
        // Cancelling must remove the dialog without opening MainActivity or anything else.
        waitUntil { splash.supportFragmentManager.findFragmentByTag("Dialog") == null }
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aNewerVersionShowsTheUpdateDialogAndMainDoesNotOpen() {
        // With version_code set to 3, the splash shows the update dialog instead of opening main,
        // and the checks below expect it neither to finish nor to start an activity.
        backend.config.put("version_code", 3)
        val splash = startSplash()
        assertEquals("Update your app", dialogOf(splash).mTitle!!.text.toString())
        assertEquals("A new version is out: please update.", dialogOf(splash).view!!.findViewById<TextView>(R.id.text_body).text)
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aConfigWithoutAKeyKeepsTheSplash() {
        backend.config.remove("in_review")
        val splash = startSplash()
        // Waiting for a line under CONFIGApiParse, rather than for a fixed time, shows that the
        // broken config has been handled before the negative checks run.
        waitUntil { ShadowLog.getLogsForTag("CONFIGApiParse").isNotEmpty() }
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aNetworkErrorShowsItsToastAndCloses() {
        // The backend is stopped before the splash starts, so both requests fail. The splash must
        // toast and finish without starting main.
        backend.stop()
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
