/*
 * Shows the premium subscription screen as a ViewPager2 of plan pages, where tapping a page's
 * subscribe button passes that plan's identifier to a BillingManager. The BillingManager's
 * callbacks report the outcome. The billing manager is created first so that the adapter's
 * listener can capture it. Neighbouring pages stay partly in view through a per-page translation
 * and a vertical shrink, with side margins from an item decoration.
 */
package com.pelrorex.footymedia.ui.GoPremium

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.Utils.BillingManager
import com.pelrorex.footymedia.Utils.HorizontalMarginItemDecoration
import kotlin.math.abs

class GoPremiumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_premium)

        val billingManager = BillingManager(this,object :BillingManager.OnPurchaseResponse{
            override fun onPurchaseSuccessful() {
                Toast.makeText(this@GoPremiumActivity,"Purchase successful. Please restart the app for changes to take effect properly",Toast.LENGTH_LONG).show()
                // Turns ads off for the running process through the shared flag before this screen
                // closes.
                Constants.SHOW_ADS = false
                finish()
            }

            override fun onPurchaseError(error: String?) {
                // A null error is dropped with no feedback to the user.
                if (error!=null){
                    Toast.makeText(this@GoPremiumActivity,error,Toast.LENGTH_SHORT).show()
                }
            }

        })

        findViewById<ViewPager2>(R.id.viewPager2).adapter = ViewPagerAdapter(object : ViewPagerAdapter.SubscribeListener{
            override fun onClick(identifier: String){
                billingManager.startPurchase(identifier)
            }
        })

        findViewById<ViewPager2>(R.id.viewPager2).apply {
            // Keeps one page laid out on each side of the current one, so the neighbours are drawn
            // while they show at the edges.
            offscreenPageLimit = 1
        }

        // Shift per page in pixels: the visible part of the next page plus the current page's
        // margin, both read from dimension resources.
        val offsetPx = resources.getDimension(R.dimen.viewpager_next_item_visible) +
                resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)

        // Pulls neighbouring pages into view and shrinks them vertically
        val pageTransformer = ViewPager2.PageTransformer { page, position ->
            page.translationX = -offsetPx * position
            // position is the page's offset from the centred page. At position 1 the page moves
            // left by offsetPx and is drawn at 0.75 of its height, while the centred page at 0 is
            // unchanged.
            page.scaleY = 1 - (0.25f * abs(position))


        }

        findViewById<ViewPager2>(R.id.viewPager2).setPageTransformer(pageTransformer)

        val itemDecoration = HorizontalMarginItemDecoration(
            this,
            R.dimen.viewpager_current_item_horizontal_margin
        )
        findViewById<ViewPager2>(R.id.viewPager2).addItemDecoration(itemDecoration)
    }
}
