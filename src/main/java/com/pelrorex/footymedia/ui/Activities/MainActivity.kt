/*
 * Hosts the main screen, where a bottom bubble navigation bar swaps one of four fragments into a
 * single container and sets a matching header title. In review mode the highlights toggle is
 * hidden. On a first launch it can also request a full-screen interstitial ad and show it once
 * loaded.
 */
package com.pelrorex.footymedia.ui.Activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.gauravk.bubblenavigation.BubbleNavigationConstraintView
import com.gauravk.bubblenavigation.BubbleToggleView
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.ui.Highlights.HighlightsFragment
import com.pelrorex.footymedia.ui.Home.HomeFragment
import com.pelrorex.footymedia.ui.Settings.SettingsFragment
import com.pelrorex.footymedia.ui.Standings.StandingsFragment
import com.pelrorex.footymedia.ui.Widgets.PoppinsBoldItalic

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // Home is the first screen, the same fragment that tab position 0 selects. A recreated
        // activity keeps the screen that its fragment manager restores.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, HomeFragment()).commit()
        }



        // Only the toggle view is hidden; the listener below still keeps its branch for position
        // 1.
        if (Constants.IN_REVIEW) {
            findViewById<BubbleToggleView>(R.id.c_highlights)?.isVisible = false
        }



        // Each selection builds a new fragment and replaces the container's content, so a tab's
        // state is lost when switching away. None of these transactions go on the back stack, so
        // Back does not step through earlier tabs. Positions other than 0–3 change nothing.
        findViewById<BubbleNavigationConstraintView>(R.id.bottomNavigation).setNavigationChangeListener { view, position ->
            when(position) {
                0 -> {
                    findViewById<PoppinsBoldItalic>(R.id.title_two).text = "Sports."
                    supportFragmentManager.beginTransaction().replace(R.id.container, HomeFragment()).commit()
                }
                1 -> {
                    findViewById<PoppinsBoldItalic>(R.id.title_two).text = "Highlights."
                    supportFragmentManager.beginTransaction().replace(R.id.container, HighlightsFragment()).commit()
                }
                2 ->{
                    findViewById<PoppinsBoldItalic>(R.id.title_two).text = "Standings."
                    supportFragmentManager.beginTransaction().replace(R.id.container, StandingsFragment()).commit()
                }
                3 ->{
                    findViewById<PoppinsBoldItalic>(R.id.title_two).text = "Settings."
                    supportFragmentManager.beginTransaction().replace(R.id.container, SettingsFragment()).commit()
                }
            }
        }



        // The launch interstitial is requested only at launch, not on a recreation, and only when
        // both LAUNCH_AD_ENABLED and SHOW_ADS are true.
        if (savedInstanceState == null && Constants.LAUNCH_AD_ENABLED && Constants.SHOW_ADS) {
            val interstitialAd = InterstitialAd(this@MainActivity, Constants.LAUNCH_AD)



            // The listener captures the interstitial so that onAdLoaded can show it. Errors,
            // clicks, impressions and dismissal are all ignored.
            val interstitialAdListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad?) {

                }

                override fun onAdLoaded(ad: Ad?) {
                    // Shown as soon as loading finishes, over whichever screen is up at that
                    // moment.
                    interstitialAd.show()
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                }

                override fun onInterstitialDismissed(ad: Ad?) {
                }

                override fun onError(ad: Ad?, adError: AdError) {
                }

            }

            // Loading runs asynchronously, and the listener takes effect only because it is
            // attached through this load config.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }



    }
}
