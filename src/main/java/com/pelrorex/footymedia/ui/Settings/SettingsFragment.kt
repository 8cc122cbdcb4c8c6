/*
 * Builds the settings screen: a theme toggle, share and rate links, a premium upgrade entry, two
 * cards that only show "Coming soon", and an optional native ad card. onViewCreated wires every
 * card's click handler and, when both ad flags allow, starts an asynchronous ad load whose
 * onAdLoaded callback fills the ad card through inflateAd. isFinishing is the state shared between
 * the view lifecycle and that callback: onViewCreated clears it and onDestroyView sets it. The
 * saved dark-theme preference drives both the toggle and the label that checkTheme writes.
 */
package com.pelrorex.footymedia.ui.Settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.pelrorex.footymedia.Extentions.getAppPreferences
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.ui.GoPremium.GoPremiumActivity
import com.pelrorex.footymedia.ui.Widgets.GoogleSansBold
import com.pelrorex.footymedia.ui.Widgets.PaulGroteskSoft

class SettingsFragment : Fragment() {

    // Set once the fragment's view is destroyed so a late ad callback doesn't inflate views.
    var isFinishing:Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared here because the same fragment instance can get a new view after onDestroyView
        // set the flag, as when it returns from the back stack; left true, no ad would ever be
        // inflated again.
        isFinishing = false

        // The card is shown and an ad requested only when both flags are true; otherwise the card
        // is hidden and no request is made.
        if(Constants.SETTINGS_AD_ENABLED && Constants.SHOW_ADS){
            requireView().findViewById<CardView>(R.id.adCard).visibility = View.VISIBLE
            loadNativeAd()
        }else{
            requireView().findViewById<CardView>(R.id.adCard).visibility = View.GONE
        }

        requireView().findViewById<LinearLayout>(R.id.theme_act).setOnClickListener {
            // The stored preference, not the current night mode, decides the direction: true
            // switches to light, false switches to dark.
            val pref = requireActivity().getAppPreferences()
            val isDarkTheme:Boolean = pref.isDarkTheme
            if(isDarkTheme){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                requireView().findViewById<PaulGroteskSoft>(R.id.theme_txt).text = "Change to Dark mode"
                pref.isDarkTheme = false
                // The preference is saved before recreate() so that checkTheme in the rebuilt
                // screen reads the new value; the label set just above lasts only until then.
                requireActivity().recreate()
            }else{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                requireView().findViewById<PaulGroteskSoft>(R.id.theme_txt).text = "Change to Light mode"
                pref.isDarkTheme = true
                requireActivity().recreate()
            }
        }

        requireView().findViewById<CardView>(R.id.policy_act).setOnClickListener {
            Toast.makeText(requireContext(),"Coming soon" , Toast.LENGTH_LONG).show()
        }

        requireView().findViewById<CardView>(R.id.vip_act).setOnClickListener {
            // SHOW_ADS being false is taken to mean the user already has the subscription, so the
            // upgrade screen is not opened.
            if(!Constants.SHOW_ADS){
                Toast.makeText(activity, "You're already using VIP Subscription", Toast.LENGTH_SHORT).show()
            }else{
                startActivity(Intent(context,GoPremiumActivity::class.java))
            }
        }

        requireView().findViewById<CardView>(R.id.share_act).setOnClickListener {

            val sendIntent: Intent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Hey check out this awesome app to watch all famous football leagues at: https://play.google.com/store/apps/details?id=com.livefootball.flicksports"
            )
            sendIntent.type = "text/plain"
            // Started directly, without a chooser; the receiving app reads the plain-text message
            // from EXTRA_TEXT.
            startActivity(sendIntent)
        }

        requireView().findViewById<CardView>(R.id.rate_act).setOnClickListener {
            // The market: URI needs an installed store app to handle it; when none does,
            // startActivity throws ActivityNotFoundException and the web page of the same listing
            // is opened instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.livefootball.flicksports")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + "com.livefootball.flicksports"
                        )
                    )
                )
            }
        }

        requireView().findViewById<CardView>(R.id.about_act).setOnClickListener {
            Toast.makeText(requireContext(),"Coming soon" , Toast.LENGTH_LONG).show()
        }

        // Runs last, so the label matches the saved theme every time the view is built, including
        // after the recreate() above.
        checkTheme()
    }

    /**
     * The label names the opposite of the saved theme; for example, a saved dark theme gives
     * "Change to Light mode".
     */
    private fun checkTheme(){
        val isDarkMode = requireActivity().getAppPreferences().isDarkTheme
        if(isDarkMode){
            requireView().findViewById<PaulGroteskSoft>(R.id.theme_txt).text = "Change to Light mode"
        }else{
            requireView().findViewById<PaulGroteskSoft>(R.id.theme_txt).text = "Change to Dark mode"
        }
    }

    // native ads
    fun loadNativeAd() {
        // The ad is built for the SETTINGS_AD placement and loaded asynchronously, and only
        // onAdLoaded acts on the result.
        val nativeAd = NativeAd(context, Constants.SETTINGS_AD)
        val nativeAdLoadConfig = nativeAd.buildLoadAdConfig()
            .withAdListener(object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {

                }

                override fun onError(ad: Ad?, adError: AdError?) {
                }

                override fun onAdLoaded(ad: Ad?) {

                    // Callbacks for any other ad object are ignored, as are any that arrive after
                    // onDestroyView, because inflateAd calls requireView(), which throws once the
                    // view is gone.
                    if (nativeAd != ad || isFinishing) {
                        return
                    }
                    inflateAd(nativeAd)
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onLoggingImpression(ad: Ad?) {

                }
            })
            .build()

        nativeAd.loadAd(nativeAdLoadConfig)
    }


    private fun inflateAd(nativeAd: NativeAd) {

        // Clears any earlier view registration of this ad before registerViewForInteraction binds
        // it to the new views below.
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(context)
        // The container is passed only so the inflated root gets its layout params; attachToRoot
        // is false, and the view is added on the next line.
        val adView = inflater.inflate(
            R.layout.main_header_ad,
            requireView().findViewById<NativeAdLayout>(R.id.adContainer),
            false
        ) as RelativeLayout

        // The lookups that follow search the whole fragment view through requireView(), so they
        // reach the children of adView because it is attached here first.
        requireView().findViewById<NativeAdLayout>(R.id.adContainer).addView(adView)

        // Create native UI using the ad metadata.
        val adOptionsView =
            AdOptionsView(
                context, nativeAd,
                requireView().findViewById<NativeAdLayout>(R.id.adContainer)
            )
        // The container is emptied first, so the options view sits alone at index 0 even if an
        // earlier view is still there.
        requireView().findViewById<LinearLayout>(R.id.ad_choices_container).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ad_choices_container)
            .addView(adOptionsView, 0)

        // Update the Native Title.
        requireView().findViewById<TextView>(R.id.native_ad_title).text = nativeAd.advertiserName

        // Update the Native Body.
        requireView().findViewById<TextView>(R.id.native_ad_body).text = nativeAd.adBodyText

        // Update the Native CTA.
        requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action)
            .visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        // The text is set even when hasCallToAction() is false; the button was made INVISIBLE
        // rather than GONE just above, so it keeps its space.
        requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action)
            .text = nativeAd.adCallToAction
        // Only the title and the call-to-action button are handed to the SDK as clickable views;
        // the body text is left out.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(requireView().findViewById<TextView>(R.id.native_ad_title))
        clickableViews.add(requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action))

        // Binds the ad to adView for interaction tracking, with the SDK filling the media and icon
        // views.
        nativeAd.registerViewForInteraction(
            adView,
            requireView().findViewById<MediaView>(R.id.native_ad_media),
            requireView().findViewById<MediaView>(R.id.native_ad_icon),
            clickableViews
        )


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stays true until onViewCreated runs again for a new view.
        isFinishing = true
    }
}
