/*
 * Runs at launch: it sets up the networking, ad, chat, purchase and push-messaging libraries, then
 * decides whether to open the main screen. An IP lookup produces a country code, and that code is
 * posted to a config endpoint. The config reply fills the shared ad and feature fields in
 * Constants and may show a blocking dialog instead of continuing. checkTheme applies the stored
 * night-mode choice, and checkAds sets Constants.SHOW_ADS from the purchase entitlement. The
 * network calls answer on callbacks, so MainActivity starts only from inside the config response.
 */
package com.pelrorex.footymedia.ui.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.facebook.ads.AudienceNetworkAds
import com.google.firebase.messaging.FirebaseMessaging
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getPurchaserInfoWith
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.Extentions.getAppPreferences
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.Utils.FootyDialog

import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

import org.json.JSONObject

import zendesk.chat.Chat

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //Initialize network library
        AndroidNetworking.initialize(applicationContext)
        AudienceNetworkAds.initialize(this)
        Chat.init(applicationContext,"YOUR_ZENDESK_ACCOUNT_KEY","YOUR_ZENDESK_APP_ID")
        Purchases.debugLogsEnabled = true
        // configure has to run before checkAds calls Purchases.sharedInstance further down in
        // onCreate.
        Purchases.configure(this, "YOUR_REVENUECAT_API_KEY")
        // Subscribes this device to a push topic, so messages sent to that topic reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("com.livefootball.flicksports")

        // Starts the chain of IP lookup, then getAppConfig, then the main screen; checkAds and
        // checkTheme run straight after without waiting for it.
        getIpInfo()
        checkAds()
        checkTheme()
    }

    /**
     * Applies the dark-theme flag from app preferences to AppCompat's default night mode.
     */
    private fun checkTheme(){
        if(getAppPreferences().isDarkTheme){
            // Sets night mode on only when the current default differs; the light branch sets it
            // off every time.
            if(AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    private fun checkAds(){
        // Ads stay on unless the "Ad Free" entitlement exists and is active. For example, a
        // missing entitlement gives SHOW_ADS true, and an active one gives false.
        Purchases.sharedInstance.getPurchaserInfoWith(errorCallback = {error -> showError(error)}) {purchaserInfo ->
            val entitlement: EntitlementInfo? = purchaserInfo.entitlements["Ad Free"]
            Constants.SHOW_ADS = !(entitlement != null && entitlement.isActive)
        }
    }
    /**
     * Any failed purchaser lookup falls back to showing ads; the error itself is not inspected.
     */
    private fun showError(purchasesError: PurchasesError){
        Constants.SHOW_ADS = true
    }

    private fun getIpInfo(){
        // Fetches the device's public IP details over HTTP. Every outcome (success, parse failure
        // or network error) goes on to getAppConfig, so this lookup never stops startup.
        AndroidNetworking.get("http://ip-api.com/json")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                try{
                    // countryCode is stored first, so an exception while reading org still leaves
                    // the real country code in place.
                    Constants.COUNTRY_CODE = response.getString("countryCode")
                    val org = response.getString("org")
                    // An org containing "Google" in any case gives "GG"; otherwise an active
                    // tunnel interface gives "VPN"; otherwise the country code stands. For
                    // example, org "Google LLC" becomes "GG".
                    if(org.contains("Google",ignoreCase = true)){
                        Constants.COUNTRY_CODE = "GG"
                    }else if(vpn()){
                        Constants.COUNTRY_CODE = "VPN"
                    }
                    getAppConfig()
                }catch (e:Exception){
                    getAppConfig()
                }
            }

            override fun onError(anError: ANError) {
               getAppConfig()
            }
        })
    }

    fun getAppConfig(){
        // Users without ads send "PREMIUM" in place of whatever code getIpInfo stored.
        if(!Constants.SHOW_ADS) Constants.COUNTRY_CODE = "PREMIUM"
        // Sends the code as the form field cc to the config endpoint.
        AndroidNetworking.post(Constants.CONFIG)
            .addBodyParameter("cc",Constants.COUNTRY_CODE)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener{
                override fun onResponse(response: JSONObject?) {
                    try {
                        // Per-screen ad unit strings sit under "units", and the enable flags sit
                        // at the top level. A missing key makes getString, getBoolean or getInt
                        // throw; the catch only logs, so neither a dialog nor MainActivity
                        // appears.
                        val units = response!!.getJSONObject("units")
                        Constants.SHOW_TOP = response.getBoolean("show_top")

                        Constants.MAIN_HEADER = response.getString("main_header")
                        Constants.MAIN_HEADER_IMAGE =  units.getString("main_header_image")
                        Constants.MAIN_HEADER_CLICK = units.getString("main_header_click_action_url")
                        Constants.MAIN_HEADER_AD = units.getString("main_header")
                        Constants.LAUNCH_AD_ENABLED = response.getBoolean("launch_ad_enabled")
                        Constants.LAUNCH_AD = units.getString("launch_ad")
                        Constants.LIVE_GAME_AD_ENABLED = response.getBoolean("live_games_ad_enabled")
                        Constants.LIVE_GAME_AD = units.getString("live_games")

                        Constants.UPCOMING_GAME_AD_ENABLED = response.getBoolean("upcoming_games_ad_enabled")
                        Constants.UPCOMING_GAME_AD = units.getString("upcoming_games")
                        Constants.HIGHLIGHTS_AD_ENABLED = response.getBoolean("highlights_ad_enabled")
                        Constants.HIGHLIGHTS_AD = units.getString("highlights_ad")
                        Constants.HIGHLIGHTS_INTERSTITIAL_AD_ENABLED = response.getBoolean("highlights_interstitial_enabled")
                        Constants.HIGHLIGHTS_INTERSTITIAL_AD = units.getString("highlights_interstitial")
                        Constants.STANDINGS_AD_ENABLED = response.getBoolean("standings_ad_enabled")
                        Constants.STANDINGS_AD = units.getString("standings_ad")
                        Constants.SETTINGS_AD_ENABLED = response.getBoolean("settings_ad_enabled")
                        Constants.SETTINGS_AD = units.getString("settings_ad")
                        Constants.PLAYER_AD_ENABLED = response.getBoolean("player_ad_enabled")
                        Constants.PLAYER_AD = units.getString("player_ad")
                        Constants.EXIT_AD_ENABLED = response.getBoolean("exit_ad_enabled")
                        Constants.EXIT_AD = units.getString("exit_ad")
                        Constants.IN_REVIEW = response.getBoolean("in_review")
                        // startMain ends false if either dialog is shown. Both dialogs can show in
                        // one response, each under the tag "Dialog".
                        var startMain = true
                        // When down_new_app is true, the dialog's action carries new_app_url and
                        // its body carries new_app_message.
                        if(response.getBoolean("down_new_app")){
                            val newAppUrl = response.getString("new_app_url")
                            val message = response.getString("new_app_message")
                            val bundle = Bundle()
                            bundle.putString("title","App Expired")
                            bundle.putString("body_text",message)
                            bundle.putString("action",newAppUrl)
                            val dialog = FootyDialog()
                            dialog.arguments = bundle
                            // The dialog is not cancelable, so it cannot be dismissed back to this
                            // splash screen.
                            dialog.isCancelable = false
                            dialog.show(supportFragmentManager,"Dialog")
                            startMain = false
                        }
                        var versionCode = response.getInt("version_code")
                        // Compares the server's version_code with the fixed value 2. A response of
                        // 3 shows the update dialog and holds startup; 2 or less lets startup
                        // continue.
                        if(2<versionCode) {
                            startMain = false
                            val message = response.getString("update_message")
                            val bundle = Bundle()
                            bundle.putString("title","Update your app")
                            bundle.putString("body_text",message)
                            bundle.putString("action","https://play.google.com/store/apps/details?id=com.livefootball.flicksports")
                            val dialog = FootyDialog()
                            dialog.arguments = bundle
                            dialog.isCancelable = false
                            dialog.show(supportFragmentManager,"Dialog")
                        }
                        if(startMain){
                            // finish removes the splash screen, so pressing Back in MainActivity
                            // does not return here.
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            finish()
                        }
                    }catch (e: Exception){
                        val error = e.message ?: e.toString()
                        Log.e("CONFIGApiParse",error)
                    }
                }

                // A config failure ends the launch with a toast and closes the activity, unlike
                // the IP lookup, whose errors are passed over.
                override fun onError(anError: ANError?) {
                    Toast.makeText(this@SplashActivity,"Please check your internet connection",Toast.LENGTH_SHORT).show()
                    finish()
                }
            })
    }

    // Treats a tunnel or point-to-point interface as a VPN in use
    fun vpn(): Boolean {
        try {
            // Collections.list copies the interface enumeration into a list. If
            // getNetworkInterfaces throws SocketException, the method returns false.
            val interfaces: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            var name=""
            for (networkInterface in interfaces) {
                // name changes only for interfaces that are up; for an interface that is down, the
                // previous name is tested again.
                if(networkInterface.isUp){
                    name = networkInterface.name
                }
                Log.d("DEBUG", "IFACE NAME: $name")
                // This is a substring test, so names like "tun0" or "ppp0" return true on the
                // first match.
                if (name.contains("tun") || name.contains("ppp") || name.contains("pptp")) { return true } }
        } catch (ex: SocketException) { ex.printStackTrace() }
        return false
    }
}
