/*
 * Shows a list of match highlights fetched from the server, with an optional native ad above it.
 * onViewCreated starts the loading animation, gives the RecyclerView a vertical layout, calls
 * getHighlights and, if both ad flags are on, calls loadNativeAd. getHighlights posts a request,
 * parses the JSON answer into highlightsArray and sets a HighlightsAdapter on that list; on
 * failure it hides the loader and shows a toast. The ad path is separate: loadNativeAd registers a
 * listener whose onAdLoaded calls inflateAd. That happens only while isFinishing is false, and the
 * lifecycle methods set and reset that flag.
 */
package com.pelrorex.footymedia.ui.Highlights

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.ui.Models.Game
import com.pelrorex.footymedia.ui.Widgets.GoogleSansBold

import org.json.JSONObject

class HighlightsFragment : Fragment() {

    /**
     * Holds the parsed games; the adapter gets this same list object, not a copy made here.
     */
    val highlightsArray = ArrayList<Game>()
    /**
     * Set true in onDestroyView and reset whenever a view is created, so ad callbacks that arrive
     * late can tell whether the fragment's view is still alive.
     */
    var isFinishing = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isFinishing = false
        return inflater.inflate(R.layout.fragment_highlights, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFinishing = false
        // The animation keeps running until one of getHighlights' callbacks cancels it and hides
        // the view, on success or on error.
        requireView().findViewById<LottieAnimationView>(R.id.loading)?.playAnimation()
        // The layout manager is set before the request, so the adapter assigned later in
        // onResponse can lay out at once.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        getHighlights()
        // Both flags must be true; otherwise no ad request is made and the ad container is left as
        // the layout defines it.
        if (Constants.HIGHLIGHTS_AD_ENABLED && Constants.SHOW_ADS) {
            loadNativeAd()
        }
    }

    //Load native ad

    fun loadNativeAd() {

        // The ad is built from the fragment's context and the placement ID in Constants; loading
        // is asynchronous and its result arrives only through the listener below.
        val nativeAd = NativeAd(context, Constants.HIGHLIGHTS_AD)

        val nativeAdListener: NativeAdListener = object : NativeAdListener {

            override fun onMediaDownloaded(ad: Ad) {// Native ad finished downloading all assets.
            }

            override fun onError(ad: Ad, adError: AdError) {// Native ad failed to load
            }

            override fun onAdLoaded(ad: Ad) {
                // Checking the flag stops inflateAd, which calls requireView, from running once
                // onDestroyView has run; comparing with ad ignores callbacks for any other ad
                // object.
                if (nativeAd == null || nativeAd != ad || isFinishing) {
                    return
                }
                inflateAd(nativeAd)
            }

            override fun onAdClicked(ad: Ad) {// Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {// Native ad impression
            }
        }

        // The listener reaches the ad only through this config, and loadAd starts the request.
        val loadAdConfig =
            nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()
        nativeAd.loadAd(loadAdConfig)
    }

    private fun inflateAd(nativeAd: NativeAd) {

        // Clears any earlier view registration for this ad, so the registration at the end of this
        // method is the only one.
        nativeAd.unregisterView()
        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(context)
        // Inflate the Ad view.
        val adView = inflater.inflate(
            R.layout.games_ad_native_layout,
            requireView().findViewById(R.id.ad_view), false
        ) as CardView

        requireView().findViewById<NativeAdLayout>(R.id.ad_view).addView(adView)
        val adOptionsView =
            AdOptionsView(
                context,
                nativeAd,
                requireView().findViewById(R.id.ad_view)
            )
        // Emptying the container first leaves a single AdOptionsView at index 0.
        requireView().findViewById<RelativeLayout>(R.id.ad_choices_container).removeAllViews()
        requireView().findViewById<RelativeLayout>(R.id.ad_choices_container)
            .addView(adOptionsView, 0)

        // These views are looked up through the fragment's view, which now holds the card just
        // added.
        val title = requireView().findViewById<GoogleSansBold>(R.id.native_ad_title)
        val body = requireView().findViewById<GoogleSansBold>(R.id.native_ad_body)
        val sponsoredLabel = requireView().findViewById<GoogleSansBold>(R.id.native_ad_sponsored_label)
        val callToAction = requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action)
        val adIconView = requireView().findViewById<MediaView>(R.id.native_ad_icon)

        title.text = nativeAd.advertiserName
        body.text = nativeAd.adBodyText
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        callToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        callToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Only the title and the call-to-action button are passed as clickable; the body and the
        // sponsored label are not.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(title)
        clickableViews.add(callToAction)
        nativeAd.registerViewForInteraction(
            adView, // Container view
            adIconView, // Ad icon MediaView
            adIconView, // Ad media MediaView
            clickableViews
        ) // Set of views that registered to be clicked

    }

    /**
     * Sends a high-priority POST with the country code as country_restriction; the answer is read
     * as one JSON object.
     */
    fun getHighlights() {
        AndroidNetworking.post(Constants.HIGHLIGHTS)
            .setTag("FootyHome")
            .addBodyParameter("country_restriction", Constants.COUNTRY_CODE)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {

                override fun onResponse(response: JSONObject?) {
                    // An answer that comes after the view is gone is dropped.
                    if (view == null) return
                    requireView().findViewById<LottieAnimationView>(R.id.loading)?.cancelAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.loading)?.isVisible = false
                    try {

                        // The expected shape is {"response":{"highlights":[...]}}. If this lookup
                        // throws, the list is not cleared and no adapter is set.
                        val matchesArray = response!!.getJSONObject("response").getJSONArray("highlights")
                        highlightsArray.clear()

                        for (gameIndex in 0 until matchesArray.length()) {

                            // Every entry must have league, team_one, team_two and channel objects
                            // and the venue, scores, primary_headers, other_headers and
                            // highlights_url strings; the time argument is always 0L.
                            val game = matchesArray[gameIndex] as JSONObject
                            // The list is cleared before each answer's entries are appended. If one
                            // entry fails to parse, the entries already added stay in the list, but
                            // no adapter is set.
                            highlightsArray.add(
                                Game(
                                    game.getJSONObject("league").getString("name"),
                                    game.getJSONObject("league").getString("icon"),
                                    game.getJSONObject("team_one").getString("name"),
                                    game.getJSONObject("team_two").getString("name"),
                                    game.getJSONObject("team_one").getString("logo"),
                                    game.getJSONObject("team_two").getString("logo"),
                                    0L,
                                    game.getString("venue"),
                                    game.getString("scores"),
                                    game.getJSONObject("channel").getString("stream"),
                                    game.getJSONObject("channel").getString("stream"),
                                    game.getJSONObject("channel").getString("stream"),
                                    "Link 1",
                                    "Link 2",
                                    game.getString("primary_headers"),
                                    game.getString("other_headers"), game.getString("highlights_url"),
                                    false,
                                )
                            )
                        }

                        // A new adapter is built for each successful answer, around the same
                        // highlightsArray.
                        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = HighlightsAdapter(context!!, highlightsArray)
                    }catch (e: Exception){
                        // A parse failure is only logged; the loader is already hidden, so the
                        // screen shows no list.
                        Log.e("HighlightsResponse", e.message ?: e.toString())
                    }
                }

                // On a network failure the same guard on view applies, then the loader is hidden
                // and a short toast appears.
                override fun onError(anError: ANError?) {
                    if (view == null) return
                    requireView().findViewById<LottieAnimationView>(R.id.loading)?.cancelAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.loading)?.isVisible = false
                    Toast.makeText(requireContext(), "Network error", Toast.LENGTH_SHORT).show()

                }
            })

    }

    /**
     * Setting the flag after super means any onAdLoaded that arrives later returns without
     * touching the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isFinishing = true
    }
}
