/*
 * Drives GoPremiumActivity's three-page plan pager against the purchases test store, which each
 * test configures with an offering and an optional error. page() scrolls the pager to a position
 * and runs the looper until that page's view holder exists, then returns its view. The tests check
 * the page margins, the toasts, whether the activity finishes, and the shared Constants.SHOW_ADS
 * flag. That flag is set to true first because its value outlives each activity.
 */
package com.pelrorex.footymedia

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.ui.GoPremium.GoPremiumActivity
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class GoPremiumTest : AppTest() {
    private fun premium(): GoPremiumActivity = Robolectric.buildActivity(GoPremiumActivity::class.java).setup().get()

    private fun GoPremiumActivity.page(position: Int): View {
        val pager = findViewById<ViewPager2>(R.id.viewPager2)
        // Passing false jumps without smooth scrolling.
        pager.setCurrentItem(position, false)
        waitUntil { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) != null }
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun threePlansWithTheNeighboursPeekingAndNoOfferingWhileUnpaid() {
        val premium = premium()
        val pager = premium.findViewById<ViewPager2>(R.id.viewPager2)
        assertEquals(3, pager.adapter!!.itemCount)
        val margin = premium.resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin).toInt()
        val list = pager.getChildAt(0) as RecyclerView
        // The decoration's left inset equals the dimension resource. The page is also narrower
        // than the list minus one margin, leaving room for the neighbouring pages to show.
        assertEquals(margin, list.layoutManager!!.getLeftDecorationWidth(premium.page(1)))
        assertTrue(premium.page(1).width < list.width - margin)
        // The test store is still as AppTest set it, with no offering, so subscribing shows a
        // toast and the screen stays open.
        premium.page(0).findViewById<View>(R.id.btn_subscribe).performClick()
        assertEquals("No offerings found", ShadowToast.getTextOfLatestToast())
        assertFalse(premium.isFinishing)
    }

    @Test
    fun eachPlanBuysItsOwnPackageThenAdsAreOffAndTheScreenCloses() {
        // Positions 0, 1 and 2 map to the monthly, six-month and annual package identifiers; the
        // escaped $ keeps the dollar sign literal.
        for ((position, identifier) in listOf("\$rc_monthly", "\$rc_six_Month", "\$rc_annual").withIndex()) {
            Constants.SHOW_ADS = true
            Purchases.sharedInstance.setTestStore(Offering(listOf(Package(identifier))), null)
            val premium = premium()
            // This clicks a different plan's page, whose package is absent from the offering, so
            // the screen must stay open. For example, position 0 clicks page 1.
            premium.page((position + 1) % 3).findViewById<View>(R.id.btn_subscribe).performClick()
            assertFalse(premium.isFinishing)
            premium.page(position).findViewById<View>(R.id.btn_subscribe).performClick()
            assertTrue(premium.isFinishing)
            // A successful purchase turns ads off through the shared flag.
            assertFalse(Constants.SHOW_ADS)
        }
        assertEquals("Purchase successful. Please restart the app for changes to take effect properly", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedPurchaseShowsItsError() {
        Constants.SHOW_ADS = true
        // The store fails the purchase with this error. Its message must become the toast, and ads
        // must stay on.
        Purchases.sharedInstance.setTestStore(Offering(listOf(Package("\$rc_monthly"))), PurchasesError("Payment declined"))
        val premium = premium()
        premium.page(0).findViewById<View>(R.id.btn_subscribe).performClick()
        assertEquals("Payment declined", ShadowToast.getTextOfLatestToast())
        assertFalse(premium.isFinishing)
        assertTrue(Constants.SHOW_ADS)
    }
}
