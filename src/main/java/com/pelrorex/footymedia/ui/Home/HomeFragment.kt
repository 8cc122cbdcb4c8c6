/*
 * Builds the home screen: four shortcut icons, a header that shows either a native ad or a remote
 * image, and two vertical lists of live and upcoming games loaded from a server. onViewCreated
 * sets up the views, picks the header path and then calls fetchGames, which turns the JSON
 * response into Game objects and hands them to LiveGamesAdapter and UpcomingGamesAdapter. When a
 * game carries extra links, parseAdditionalLinks fills the shared links and linkTitles lists, and
 * fetchGames reads them right after each call, so that order must hold. The isFinishing flag, set
 * in onDestroyView, lets the ad callback skip inflation once the view is gone.
 */
package com.pelrorex.footymedia.ui.Home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.ui.GoPremium.GoPremiumActivity
import com.pelrorex.footymedia.ui.Models.Game
import com.pelrorex.footymedia.ui.Widgets.GoogleSansBold
import com.pelrorex.footymedia.ui.Widgets.IconView
import com.pelrorex.footymedia.ui.Widgets.PoppinsRegular

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONObject

import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatProvidersConfiguration
import zendesk.messaging.MessagingActivity

/**
 * Behaviour branches on Constants flags: SHOW_ADS picks email or chat for support and the premium
 * screen or a toast for VIP, while SHOW_TOP decides whether the header card and controls are shown
 * at all.
 */
class HomeFragment : Fragment() {

    /**
     * This is set to true in onDestroyView and reset when a view is made. It is read by the ad
     * callback to drop late ad loads.
     */
    var isFinishing : Boolean = false
    /**
     * Titles and URLs of the most recently parsed additional links, at index 0 and 1. Each
     * parseAdditionalLinks call clears and refills both lists, so values read right after a call
     * belong to the game just parsed, not to any earlier one.
     */
    var links   : ArrayList<String> = ArrayList<String>()
    var linkTitles : ArrayList<String> = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reset here as well as in onViewCreated, because the same fragment instance can build a
        // new view after onDestroyView has already set the flag.
        isFinishing = false
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFinishing = false
        requireView().findViewById<IconView>(R.id.servicer).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.servicer, null))
        requireView().findViewById<IconView>(R.id.vip).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.vip, null))
        requireView().findViewById<IconView>(R.id.rate).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.rate, null))
        requireView().findViewById<IconView>(R.id.share).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.share, null))

        // The loading animation runs until fetchGames gets a response; onResponse then stops and
        // hides it and makes mainContent visible.
        requireView().findViewById<LottieAnimationView>(R.id.loading).playAnimation()

        // With ads on, the support shortcut is labelled for email, which matches its click handler
        // below sending mail instead of opening chat. onResume applies the same label again.
        if(Constants.SHOW_ADS){
            val servicerText = requireView().findViewById<PoppinsRegular>(R.id.servicer_text)
            servicerText.text = "Email"
        }


        // The click parameter is named clicked, so inside onClick the name view still refers to
        // the onViewCreated argument, whose context is used to start the chat screen.
        requireView().findViewById<IconView>(R.id.servicer).setOnClickListener(object : View.OnClickListener{
            override fun onClick(clicked : View) {
                if(Constants.SHOW_ADS){
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the
                    // subject is filled in beforehand.
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto","help@support.example", null))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Footy Sports: Help")
                    startActivity(Intent.createChooser(intent, "Send email..."))
                } else {
                    // Without ads, support opens in-app chat: the agent availability check is
                    // turned off, the providers configuration is set on the shared Chat instance,
                    // and only then is the messaging screen shown with the chat engine.
                    val conf = ChatConfiguration.builder()
                        .withAgentAvailabilityEnabled(false)
                        .build()

                    val zendeskConf = ChatProvidersConfiguration.builder().build()
                    Chat.INSTANCE.setChatProvidersConfiguration(zendeskConf)
                    MessagingActivity.builder().withEngines(ChatEngine.engine())
                        .show(view.context, conf)
                }
            }
        })

        requireView().findViewById<IconView>(R.id.vip).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                // The premium screen is offered only while ads are on; with ads off the user is
                // treated as already subscribed and only sees a toast.
                if(Constants.SHOW_ADS) {
                    val i = Intent(context, GoPremiumActivity::class.java)
                    startActivity(i)
                } else {
                    Toast.makeText(activity, "You're already using VIP Subscription", Toast.LENGTH_SHORT).show()
                }
            }
        })

        requireView().findViewById<IconView>(R.id.rate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                // The market: scheme opens the store app; when no activity can handle it,
                // ActivityNotFoundException is caught and the same listing is opened over https
                // instead.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.livefootball.flicksports")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.livefootball.flicksports")
                        )
                    )
                }
            }
        })

        requireView().findViewById<IconView>(R.id.share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                // A plain ACTION_SEND without a chooser, so the system resolves which app receives
                // the text.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey check out this awesome app to watch all famous football leagues at: https://play.google.com/store/apps/details?id=com.livefootball.flicksports"
                )
                sendIntent.type = "text/plain"
                startActivity(sendIntent)
            }
        })

        //-----------------------------------
        // Recycler View Layout Managers
        //-----------------------------------

            val liveNowRecyclerView = requireView().findViewById<RecyclerView>(R.id.liveNowRecyclerView)
            // Both lists scroll vertically. Their adapters are attached only later, in the
            // onResponse callback of fetchGames.
            liveNowRecyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            val upcomingRecyclerView = requireView().findViewById<RecyclerView>(R.id.upcomingRecyclerView)
            upcomingRecyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        //-----------------------------------
        // Ad Content for Header in HomeFragment
        //-----------------------------------

        if(Constants.MAIN_HEADER == "ad" && Constants.SHOW_ADS && Constants.SHOW_TOP){
            // The native ad path needs all three flags: MAIN_HEADER equal to "ad", ads on and the
            // top shown. The static image is hidden and the ad container shown before loading
            // starts, so the ad appears in place once onAdLoaded fires.
            requireView().findViewById<ImageView>(R.id.adImage).visibility = View.GONE
            requireView().findViewById<NativeAdLayout>(R.id.adContainer).visibility = View.VISIBLE
            loadNativeAd()
        } else {
            // In every other case Glide loads MAIN_HEADER_IMAGE into the header, and a tap opens
            // MAIN_HEADER_CLICK as an ACTION_VIEW URI. This branch also runs when SHOW_TOP is
            // false, even though the card is hidden just below.
            Glide.with(requireView().findViewById<ImageView>(R.id.adImage)).load(
                Constants.MAIN_HEADER_IMAGE).into(requireView().findViewById<ImageView>(
                R.id.adImage))
            requireView().findViewById<ImageView>(R.id.adImage).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view : View) {
                    startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(Constants.MAIN_HEADER_CLICK) });

                }
            })
        }

        // With SHOW_TOP off, the home_controls and home_top views are hidden; the listeners set
        // above stay attached but cannot be reached.
        if(!Constants.SHOW_TOP){
            requireView().findViewById<LinearLayout>(R.id.home_controls).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.home_top).visibility = View.GONE
        }

        // Called last, so both layout managers are already set when the response assigns adapters.
        fetchGames()
    }

    private fun fetchGames(){
            // A POST to Constants.GAMES with a tag and high priority. The response is read as one
            // JSON object that holds the arrays "live" and "upcoming".
            val gamesRequest = AndroidNetworking.post(Constants.GAMES)
                .setTag("FootyHome")
                .setPriority(Priority.HIGH).build()
                gamesRequest.getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        // This callback can arrive after the view is gone. It is then dropped,
                        // since requireView() throws in that case and safe calls don't help.
                        if (view == null) return
                        // The safe calls here only cover an id missing from the layout; a missing
                        // fragment view is handled by the check above.
                        requireView().findViewById<LottieAnimationView>(R.id.loading)?.cancelAnimation()
                        requireView().findViewById<LottieAnimationView>(R.id.loading)?.isVisible = false
                        requireView().findViewById<NestedScrollView>(R.id.mainContent)?.isVisible = true

                        // Parsing runs only when mainContent exists. Every key read below must be
                        // present in each game object, because getJSONArray, getJSONObject,
                        // getString and getInt throw JSONException for an absent key.
                        if(requireView().findViewById<NestedScrollView>(R.id.mainContent) != null){
                            val live = response.getJSONArray("live")
                            val upcoming = response.getJSONArray("upcoming")

                            val liveGames = ArrayList<Game> ()
                            val upcomingGames = ArrayList<Game> ()

                            // An empty array hides that section's header. The list still gets an
                            // adapter below, holding no items.
                            if(live.length() == 0){
                                requireView().findViewById<LinearLayout>(R.id.liveNowHeader).visibility = View.GONE
                            } else {
                                for(i in 0 until live.length()){
                                    val game = live.getJSONObject(i)
                                    // Extra links are used only when the field is non-empty and
                                    // not the text "null", which org.json's getString returns for
                                    // a JSON null. Example: "HD;u1, SD;u2" gives titles "HD" and "
                                    // SD" and links "u1" and "u2". Otherwise both extra links fall
                                    // back to the channel stream, titled "Link 1" and "Link 2".
                                    if(game.getString("additional_links").isNotEmpty() && game.getString("additional_links") != "null"){
                                        parseAdditionalLinks(game.getString("additional_links"))
                                        liveGames.add(Game(
                                            game.getJSONObject("league").getString("name"), game.getJSONObject("league").getString("icon"),
                                            game.getJSONObject("team_one").getString("name"), game.getJSONObject("team_two").getString("name"),
                                            game.getJSONObject("team_one").getString("logo"), game.getJSONObject("team_two").getString("logo"),
                                            localDateTime(game.getString("date")+" "+game.getString("time")), game.getString("venue"),
                                            game.getString("scores"), game.getJSONObject("channel").getString("stream"),
                                            links[0], links[1], linkTitles[0], linkTitles[1], game.getString("primary_headers"),
                                            game.getString("other_headers"), game.getString("highlights_url"),game.getInt("is_live") == 1
                                        ))
                                    } else {
                                        liveGames.add(Game(
                                            game.getJSONObject("league").getString("name"), game.getJSONObject("league").getString("icon"),
                                            game.getJSONObject("team_one").getString("name"), game.getJSONObject("team_two").getString("name"),
                                            game.getJSONObject("team_one").getString("logo"), game.getJSONObject("team_two").getString("logo"),
                                            localDateTime(game.getString("date")+" "+game.getString("time")), game.getString("venue"),
                                            game.getString("scores"), game.getJSONObject("channel").getString("stream"),
                                            game.getJSONObject("channel").getString("stream"), game.getJSONObject("channel").getString("stream"),
                                            "Link 1", "Link 2", game.getString("primary_headers"),
                                            game.getString("other_headers"), game.getString("highlights_url"),game.getInt("is_live") == 1
                                        ))
                                    }
                                }
                            }

                            if(upcoming.length() == 0){
                                requireView().findViewById<LinearLayout>(R.id.upcomingHeader).visibility = View.GONE
                            } else {
                                for(i in 0 until upcoming.length()){
                                    val game = upcoming.getJSONObject(i)
                                    // Same mapping as the live loop, except that the highlights
                                    // URL is passed as an empty string for every upcoming game.
                                    if(game.getString("additional_links").isNotEmpty() && game.getString("additional_links") != "null"){
                                        parseAdditionalLinks(game.getString("additional_links"))
                                        upcomingGames.add(Game(
                                            game.getJSONObject("league").getString("name"), game.getJSONObject("league").getString("icon"),
                                            game.getJSONObject("team_one").getString("name"), game.getJSONObject("team_two").getString("name"),
                                            game.getJSONObject("team_one").getString("logo"), game.getJSONObject("team_two").getString("logo"),
                                            localDateTime(game.getString("date")+" "+game.getString("time")), game.getString("venue"),
                                            game.getString("scores"), game.getJSONObject("channel").getString("stream"),
                                            links[0], links[1], linkTitles[0], linkTitles[1], game.getString("primary_headers"),
                                            game.getString("other_headers"), "", game.getInt("is_live") == 1
                                        ))
                                    } else {
                                        upcomingGames.add(Game(
                                            game.getJSONObject("league").getString("name"), game.getJSONObject("league").getString("icon"),
                                            game.getJSONObject("team_one").getString("name"), game.getJSONObject("team_two").getString("name"),
                                            game.getJSONObject("team_one").getString("logo"), game.getJSONObject("team_two").getString("logo"),
                                            localDateTime(game.getString("date")+" "+game.getString("time")), game.getString("venue"),
                                            game.getString("scores"), game.getJSONObject("channel").getString("stream"),
                                            game.getJSONObject("channel").getString("stream"), game.getJSONObject("channel").getString("stream"),
                                            "Link 1", "Link 2", game.getString("primary_headers"),
                                            game.getString("other_headers"), "", game.getInt("is_live") == 1
                                        ))
                                    }
                                }
                            }

                            // New adapters are built from the freshly parsed lists each time a
                            // response is handled, replacing whatever adapters were set before.
                            requireView().findViewById<RecyclerView>(R.id.liveNowRecyclerView).adapter = LiveGamesAdapter(requireContext(), liveGames)
                            requireView().findViewById<RecyclerView>(R.id.upcomingRecyclerView).adapter = UpcomingGamesAdapter(requireContext(), upcomingGames)
                        }

                    }

                    override fun onError(anError: ANError) {
                            // Same late-callback check as in onResponse, so no toast is shown once
                            // the view is gone.
                            if (view == null) return
                            Toast.makeText(requireContext(), "Network error", Toast.LENGTH_SHORT).show()
                        }

                    })

                    }

    private fun loadNativeAd(){
        // The ad uses the placement id from Constants.MAIN_HEADER_AD. Only onAdLoaded acts;
        // errors, clicks, media downloads and impressions are ignored, so a failed load leaves the
        // container visible but empty.
        val nativeAd = NativeAd(context, Constants.MAIN_HEADER_AD)
        val nativeAdListener = object: NativeAdListener{
            override fun onError(ad: Ad?, adError: AdError?) {
            }

            override fun onAdLoaded(ad: Ad?) {
                // The ad is ignored if it is not the one requested, or if the fragment's view has
                // already been destroyed. This avoids inflating into a view that no longer exists.
                if (nativeAd == null || nativeAd != ad || isFinishing) {
                    return
                }

                inflateAd(nativeAd)
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onMediaDownloaded(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }
        }
        // The listener is attached through the load config. Loading starts here, and the result
        // arrives later on the listener.
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build()
        )
    }

    private fun inflateAd(nativeAd: NativeAd){
        // Unregistering first detaches the ad from any views it was bound to before, so it can be
        // bound to the new layout.
        nativeAd.unregisterView()
        val inflater = LayoutInflater.from(context)
        // The container is passed as parent only for layout params, with attachToRoot false; the
        // view is then added to the container on the next line.
        val adView: RelativeLayout = inflater.inflate(
            R.layout.main_header_ad, requireView().findViewById<NativeAdLayout>(R.id.adContainer), false
        ) as RelativeLayout

        requireView().findViewById<NativeAdLayout>(R.id.adContainer).addView(adView)
        // ad_choices_container is cleared before the options view is added at index 0, so repeated
        // inflations do not stack several options views. The native_ad ids below are found from
        // the fragment root, which works because adView was already added to the container.
        val adOptionsView = AdOptionsView(context, nativeAd, requireView().findViewById<NativeAdLayout>(R.id.adContainer))
        requireView().findViewById<LinearLayout>(R.id.ad_choices_container).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ad_choices_container).addView(adOptionsView, 0)

        // Native AD Views Replacement With Our Views
        requireView().findViewById<TextView>(R.id.native_ad_title).text = nativeAd.advertiserName
        requireView().findViewById<TextView>(R.id.native_ad_body).text = nativeAd.adBodyText
        // Without a call to action the button becomes INVISIBLE, so it keeps its space in the
        // layout, yet its text is still set to whatever adCallToAction returns.
        requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action).visibility = if(nativeAd.hasCallToAction() == false){
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action).text = nativeAd.adCallToAction

        // Only the title and the call-to-action button are clickable. The media and icon views are
        // passed separately so the ad can fill them.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(requireView().findViewById<TextView>(R.id.native_ad_title))
        clickableViews.add(requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action))

        nativeAd.registerViewForInteraction(
            adView,
            requireView().findViewById<MediaView>(R.id.native_ad_media),
            requireView().findViewById<MediaView>(R.id.native_ad_icon),
            clickableViews
        )
    }

    //-----------------------------------------
    // Util for splitting additional links into titles and links
    // ----------------------------------------
    fun parseAdditionalLinks(unparsed: String) {
        // Expects at least two comma-separated entries, each written as "title;url". Only the
        // first two are read and any further entries are ignored. Spaces are stripped from URLs
        // but kept in titles.
        val additionalLinks = unparsed.split(",")
        // Clearing both lists whenever titles is non-empty leaves each list with just the two
        // entries added below, so index 0 and 1 refer to this call.
        if(linkTitles.size > 0){
            linkTitles.clear()
            links.clear()
        }
        linkTitles.add(additionalLinks[0].split(";")[0])
        linkTitles.add(additionalLinks[1].split(";")[0])

        links.add(additionalLinks[0].split(";")[1].replace(" ", ""))
        links.add(additionalLinks[1].split(";")[1].replace(" ", ""))
    }

    fun localDateTime(serverDate: String): Long {
        // Returns epoch milliseconds, and 0 when parsing fails, because any exception is caught
        // and ignored.
        var time: Long = 0
        try {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The server's wall-clock time is read in this fixed zone, not the device's zone, so
            // the result is an absolute instant whatever the phone's setting.
            df.timeZone = TimeZone.getTimeZone("Asia/Karachi")
            val date = df.parse(serverDate)
            time = date.time
        } catch (e: Exception) {
        }
        return time
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the Email label on every resume. The null check covers a layout that lacks
        // servicer_text.
        if(Constants.SHOW_ADS){
            val servicerText = requireView().findViewById<PoppinsRegular>(R.id.servicer_text)
            if (servicerText != null) {
                servicerText.text = "Email"
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the ad callback reads this flag; the network callbacks check view instead.
        isFinishing = true
    }

}
