/*
 * Shows football league standings fetched over the network, with a popup menu to switch league
 * and, for grouped competitions, a row of buttons to switch group. onViewCreated builds the popup
 * menu and calls standingsHome, whose response fills the menu and leaguesMap and hands the first
 * table to parseStandings. Choosing a menu entry calls fetchStandings with the mapped id, which
 * also ends in parseStandings. parseStandings rebuilds groupsMap, standingsArray and the group
 * buttons each time, and the field selected names the group whose rows the adapter shows. A native
 * banner ad is requested only when two flags in Constants are both set, and isFinishing keeps a
 * late ad callback from touching a destroyed view.
 */
package com.pelrorex.footymedia.ui.Standings

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.view.get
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
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.ui.Models.Standing
import com.pelrorex.footymedia.ui.Widgets.GoogleSansBold
import com.pelrorex.footymedia.ui.Widgets.PoppinsRegular
import com.pelrorex.footymedia.ui.Widgets.PoppinsSemiBold
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each network callback rereads the view through requireView(), so the layout ids used here must
 * be unique in the fragment's view tree.
 */
class StandingsFragment : Fragment() {
    /**
     * Maps each league name shown in the popup menu to its id; standingsHome fills it and the menu
     * listener reads it.
     */
    val leaguesMap = hashMapOf<String, Int>()
    /**
     * Used only as a set of group names: every value written is 0, and the sorted keys become the
     * group buttons.
     */
    val groupsMap = hashMapOf<String, Int>()
    /**
     * Holds every row of every group of the current grouped league, and is filtered by groupName
     * on display; it stays empty for an ungrouped league.
     */
    val standingsArray = ArrayList<Standing>()
    /**
     * Name of the group whose rows are shown; it stays empty until a grouped league has been
     * parsed.
     */
    var selected: String = "";
    var mPopupMenu: PopupMenu? = null;
    /**
     * Set to false in onViewCreated and to true in onDestroyView; only onAdLoaded reads it.
     */
    var isFinishing: Boolean = false;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_standings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFinishing = false
        // The menu is anchored to the league selector but has no items until standingsHome's
        // response adds them, so a tap before then shows an empty menu.
        mPopupMenu = PopupMenu(context,requireView().findViewById<LinearLayout>(R.id.showLeagues))
        mPopupMenu!!.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                requireView().findViewById<PoppinsSemiBold>(R.id.league_name).text = item!!.title.toString();
                // The menu title is looked up in leaguesMap; !! throws if a title was added
                // without a matching id.
                fetchStandings(leaguesMap[item.title.toString()]!!);
                return true;
            }

        })
        requireView().findViewById<LinearLayout>(R.id.showLeagues).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                mPopupMenu?.show();
            }

        })
        // The layout manager is set before standingsHome starts, so the adapter that
        // parseStandings assigns later already has one.
        requireView().findViewById<RecyclerView>(R.id.standingsRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        standingsHome();
        // Same view as requireView(), read as nullable, so a missing container id gives null here
        // instead of throwing.
        val nativeAdContainer = this.view?.findViewById<NativeAdLayout>(R.id.native_banner_ad_container)
        // Both flags must be true for an ad request; otherwise the container is hidden and no
        // request is made.
        if((Constants.STANDINGS_AD_ENABLED) && (Constants.SHOW_ADS)) {
            loadNativeAd()
        } else {
            nativeAdContainer?.isVisible = false
        }
    }

    fun loadNativeAd() {
        // Each call builds a new ad object, and onAdLoaded compares the loaded ad against this
        // one.
        val nativeBannerAd: NativeBannerAd =
            NativeBannerAd(context, Constants.STANDINGS_AD)
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad?) {
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // The !! throws a NullPointerException if the SDK passes no error object.
                Log.e("StandingsAd", adError!!.errorMessage)
            }

            override fun onAdLoaded(ad: Ad?) {
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Ignore callbacks that belong to a different ad
                    return
                }
                // Inflate Native Banner Ad into Container
                if (isFinishing) {
                    // The fragment's view is gone, don't attempt to populate the ad.
                    return
                }
                inflateAd(nativeBannerAd);

            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Native Banner Ad impression is logged
            }
        }

        nativeBannerAd.loadAd(
            nativeBannerAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build()
        );
    }

    /**
     * Builds the ad card, adds it to the container and binds the ad's data and click handling to
     * it; it runs only from onAdLoaded, after the ad's metadata is available.
     */
    private fun inflateAd(nativeBannerAd: NativeBannerAd) {
        // Detaches the ad from any views it was registered with before, so it is bound only to the
        // card built below.
        nativeBannerAd.unregisterView();
        // The card is inflated with attachToRoot false, so the container's layout params apply,
        // and it is added by hand on the next lines.
        val adView: View = LayoutInflater.from(context).inflate(
            R.layout.standings_native_banner_ad,
            requireView().findViewById(R.id.native_banner_ad_container),
            false
        )
        val nativeAdLayout: CardView = adView as CardView
        requireView().findViewById<NativeAdLayout>(R.id.native_banner_ad_container).addView(nativeAdLayout);
        // This lookup must follow addView, since the icon view lives in the card and is not in the
        // fragment's tree before then.
        val nativeAdIconView: MediaView = requireView().findViewById(R.id.native_icon_view);

        // Create native UI using the ad metadata.
        val adChoicesContainer = nativeAdLayout.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView =
            AdOptionsView(context, nativeBannerAd, requireView().findViewById<NativeAdLayout>(R.id.native_banner_ad_container))
        // Clearing first keeps a single options view in the choices slot.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action).text = nativeBannerAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space in the card when the ad has no call
        // to action.
        requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action).visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<PoppinsSemiBold>(R.id.native_ad_title).text = nativeBannerAd.advertiserName
        requireView().findViewById<TextView>(R.id.native_ad_social_context).text = nativeBannerAd.adSocialContext
        requireView().findViewById<PoppinsRegular>(R.id.native_ad_sponsored_label).text = nativeBannerAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(requireView().findViewById<PoppinsSemiBold>(R.id.native_ad_title))
        clickableViews.add(requireView().findViewById<GoogleSansBold>(R.id.native_ad_call_to_action))

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews)

    }

    /**
     * Fetches the opening screen: a "tables" array listing leagues and a "standings" object with
     * the table shown first.
     */
    fun standingsHome() {
        AndroidNetworking.get(Constants.STANDINGS_HOME)
            .setTag("StandingsHome")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // An answer that comes after the view is gone is dropped.
                    if (view == null) return
                    // A missing key throws a JSONException from org.json, which this callback does
                    // not catch.
                    val leaguesResponse = response.getJSONArray("tables")
                    for(i in 0 until leaguesResponse.length()) {
                        val league: JSONObject = leaguesResponse.get(i) as JSONObject
                        if(requireView().findViewById<LinearLayout>(R.id.showLeagues) != null) {
                            // The league label is set only while the selector is still hidden, so
                            // only the first league sets it; with tables A, B, C the label reads A
                            // and the menu lists A, B and C.
                            val hasVisibility: Boolean =
                                requireView().findViewById<LinearLayout>(R.id.showLeagues).visibility == View.VISIBLE
                            if(!hasVisibility) {
                                requireView().findViewById<LinearLayout>(R.id.showLeagues).visibility =
                                    View.VISIBLE
                                requireView().findViewById<PoppinsSemiBold>(R.id.league_name).text =
                                    league.getString("name")
                            }
                        }
                        // The popup menu title is the key used to find the league id in
                        // leaguesMap; two leagues with the same name keep only the last id but
                        // appear twice in the menu.
                        mPopupMenu?.menu?.add(league.getString("name"));
                        leaguesMap.put(league.getString("name"), league.getInt("id"))
                    }
                    // The loading animation is stopped and hidden only after the menu is filled,
                    // just before the table is drawn.
                    val loadingView = requireView().findViewById<LottieAnimationView>(R.id.loading);
                    loadingView?.cancelAnimation();
                    loadingView?.isVisible = false;
                    requireView().findViewById<RecyclerView>(R.id.standingsRecyclerView)?.isVisible =
                        true;
                    // has_groups equal to 1 marks a grouped table; any other value is treated as
                    // ungrouped.
                    parseStandings(
                        response.getJSONObject("standings").getJSONArray("data"),
                        response.getJSONObject("standings").getInt("has_groups") == 1
                    )
                }

                // An error that comes after the view is gone is dropped, as requireContext throws
                // once the fragment has detached.
                override fun onError(anError: ANError) {
                    if (view == null) return
                    Toast.makeText(
                        requireContext(),
                        "Network error ${anError.localizedMessage}",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
    }

    /**
     * Shows the loading animation, hides the list, and requests one league's table with its id as
     * a path parameter; if two leagues are chosen quickly, both responses call parseStandings and
     * the one that arrives last is shown.
     */
    fun fetchStandings(leagueId: Int) {
        requireView().findViewById<LottieAnimationView>(R.id.loading)?.isVisible = true;
        requireView().findViewById<LottieAnimationView>(R.id.loading)?.playAnimation();
        requireView().findViewById<RecyclerView>(R.id.standingsRecyclerView)?.isVisible = false;
        // The request reuses the tag of the home request, so both share a single tag in the
        // networking library.
        AndroidNetworking.get(Constants.STANDINGS_BY_ID)
            .addPathParameter("id", leagueId.toString())
            .setTag("StandingsHome")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    if (view == null) return
                    requireView().findViewById<LottieAnimationView>(R.id.loading)
                        ?.cancelAnimation();
                    requireView().findViewById<LottieAnimationView>(R.id.loading)?.isVisible =
                        false;
                    requireView().findViewById<RecyclerView>(R.id.standingsRecyclerView)?.isVisible =
                        true;
                    // Here "data" and "has_groups" sit at the top level of the response, whereas
                    // the home response nests them under "standings".
                    parseStandings(
                        response.getJSONArray("data"),
                        response.getInt("has_groups") == 1
                    )
                }

                override fun onError(anError: ANError) {
                    if (view == null) return
                    Toast.makeText(
                        requireContext(),
                        "Network error ${anError.localizedMessage}",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
    }

    /**
     * Expects groups as an array of arrays: each inner array is one group's rows in table order,
     * and a row's rank is its index plus one.
     */
    @Throws(JSONException::class)
    fun parseStandings(groups: JSONArray, hasGroups: Boolean) {
        // Buttons from the previous league are removed first, so a switch to another league never
        // mixes old and new group buttons.
        if (requireView().findViewById<LinearLayout>(R.id.groups_buttons_container) != null && requireView().findViewById<LinearLayout>(R.id.groups_buttons_container).childCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.groups_buttons_container).removeAllViews()
        }
        // groupsMap and standingsArray hold only the current league; clearing them keeps groups
        // and rows from an earlier league out of the new buttons and filters.
        groupsMap.clear();
        standingsArray.clear()
        // A new adapter is set at once; for a grouped league its list stays empty and it is
        // replaced by the filtered adapter further down.
        requireView().findViewById<RecyclerView>(R.id.standingsRecyclerView)?.apply {
            // Grouped standings are collected in standingsArray, ungrouped ones go straight to the adapter
            adapter = StandingsAdapter(
                requireContext(), ArrayList<Standing>().apply {
                    for (i in 0 until groups.length()) {
                        val group: JSONArray = groups.get(i) as JSONArray;

                        // The inner i shadows the outer one, so rank and qualified come from the
                        // row's position inside its own group, and qualified is true only for the
                        // first row of each group.
                        for (i in 0 until group.length()) {
                            val standing: JSONObject = group.get(i) as JSONObject
                            // A name containing a colon keeps the part after ": ", so "Group
                            // Stage: Group A" becomes "Group A"; a name without a colon is used as
                            // given.
                            val standingName = if (standing.getString("group")
                                    .contains(":")
                            ) standing.getString("group").split(": ")[1] else standing.getString(
                                "group"
                            )
                            // Every row registers its group name, so a group with many rows still
                            // yields one key and one button.
                            groupsMap[standingName] = 0;
                            if (hasGroups) {
                                standingsArray.add(
                                    Standing(
                                        i + 1,
                                        standing.getString("teamName"),
                                        standing.getString("logo"),
                                        standing.getInt("points"),
                                        standing.getInt("goalsDiff"),
                                        standing.getJSONObject("all")
                                            .getInt("win"),
                                        standing.getJSONObject("all")
                                            .getInt("draw"),
                                        standing.getJSONObject("all")
                                            .getInt("lose"),
                                        standing.getJSONObject("all")
                                            .getInt("goalsFor"),
                                        standing.getJSONObject("all")
                                            .getInt("goalsAgainst"),
                                        hasGroups = hasGroups,
                                        qualified = i == 0,
                                        groupName = standingName
                                    )
                                )
                            } else {
                                add(
                                    Standing(
                                        i + 1,
                                        standing.getString("teamName"),
                                        standing.getString("logo"),
                                        standing.getInt("points"),
                                        standing.getInt("goalsDiff"),
                                        standing.getJSONObject("all")
                                            .getInt("win"),
                                        standing.getJSONObject("all")
                                            .getInt("draw"),
                                        standing.getJSONObject("all")
                                            .getInt("lose"),
                                        standing.getJSONObject("all")
                                            .getInt("goalsFor"),
                                        standing.getJSONObject("all")
                                            .getInt("goalsAgainst"),
                                        hasGroups = hasGroups,
                                        groupName = standingName,
                                        qualified = i == 0
                                    )
                                )
                            }
                        }
                    }
                }
            )
        }

        // The first button in sorted order starts selected, and the initial list shows only that
        // group; if groupsMap is empty, "selected" keeps its previous value and the filtered list
        // is empty.
        if(hasGroups) {
            var index = 0;
            // Keys are sorted as plain strings, so with groups "Group B" and "Group A" the button
            // for "Group A" comes first and starts selected.
            for (group in groupsMap.keys.sorted()) {
                // The button layout is inflated without attaching it and cast to TextView, so its
                // root view must be a TextView.
                val groupAction: TextView = LayoutInflater.from(requireContext()).inflate(R.layout.groups_single_action, requireView().findViewById<LinearLayout>(R.id.groups_buttons_container), false) as TextView;
                groupAction.text = group
                if(index == 0) {
                    selected = groupAction.text.toString();
                    // The first button gets the selected tint and text colour; the others get the
                    // unselected pair, the same two pairs the click handler uses.
                    groupAction.background.setTint(Color.parseColor("#673AB7"))
                    groupAction.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    groupAction.background.setTint(Color.parseColor("#dadada"))
                    groupAction.setTextColor(Color.parseColor("#000000"));
                }
                groupAction.setOnClickListener(object: View.OnClickListener {
                    // A click resets every button to the unselected colours, marks the clicked one
                    // as selected, and rebuilds the adapter from standingsArray filtered by the
                    // new selection.
                    override fun onClick(view: View?) {
                        val currentGroup = view as TextView;
                        // Each child of the container is cast to TextView, which holds because
                        // only group buttons are ever added there.
                        for(j in 0 until requireView().findViewById<LinearLayout>(R.id.groups_buttons_container).childCount) {
                            val groupAction: TextView = requireView().findViewById<LinearLayout>(R.id.groups_buttons_container).get(j) as TextView
                            groupAction.background.setTint(Color.parseColor("#dadada"))
                            groupAction.setTextColor(Color.parseColor("#000000"));
                        }
                        currentGroup.background.setTint(Color.parseColor("#673AB7"))
                        currentGroup.setTextColor(Color.parseColor("#ffffff"));
                        selected = currentGroup.text.toString();
                        requireView().findViewById<RecyclerView>(R.id.standingsRecyclerView)?.apply {
                            adapter = StandingsAdapter(
                                requireContext(), standingsArray.filter {
                                    it.groupName == selected
                                }
                            )
                        }
                    }
                })
                requireView().findViewById<LinearLayout>(R.id.groups_buttons_container)
                    .addView(groupAction)
                index++;
            }
            // Shows the first group's rows once all buttons exist; standingsArray is filtered
            // again on each group change, not refetched.
            requireView().findViewById<RecyclerView>(R.id.standingsRecyclerView)?.apply {
                adapter = StandingsAdapter(
                    requireContext(), standingsArray.filter {
                        it.groupName == selected
                    }
                )
            }
        } else {
            // For an ungrouped league the button row is cleared, so no group buttons from a
            // grouped league remain.
            requireView().findViewById<LinearLayout>(R.id.groups_buttons_container)?.removeAllViews();
        }
    }

    /**
     * Only raises the flag read by the ad callback; the network requests are not cancelled here,
     * and their callbacks drop an answer that comes after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // super runs first, and the flag is raised once the view is already being torn down.
        isFinishing = true
    }
}
