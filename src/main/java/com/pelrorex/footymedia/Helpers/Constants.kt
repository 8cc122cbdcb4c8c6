/*
 * Holds the backend's endpoint strings, each built by appending a path to BASE, and a set of
 * mutable process-wide settings that other code reads and writes. Per the class comment,
 * SplashActivity fills the settings from the config response, so anything that reads them earlier
 * sees the defaults below. The values outlive any single activity or test, which is why tests such
 * as GoPremiumTest reset SHOW_ADS themselves.
 */
package com.pelrorex.footymedia.Helpers

/**
 * The backend's addresses, and the settings that SplashActivity fills from the config it answers.
 */
object Constants {
    const val BASE = "http://backend.footymedia.example/"
    const val CONFIG = BASE + "api/config"
    const val GAMES = BASE + "api/games"
    const val HIGHLIGHTS = BASE + "api/highlights"
    const val STANDINGS_HOME = BASE + "api/standings"
    /**
     * Keeps a literal {id} segment; this string performs no substitution of its own.
     */
    const val STANDINGS_BY_ID = BASE + "api/standings/{id}"

    var COUNTRY_CODE = ""
    // Ads stay on until the premium check says otherwise.
    var SHOW_ADS = true

    /**
     * Each ad pairs an _ENABLED flag with a string. All flags start false and all strings empty
     * until the config fills them.
     */
    var SHOW_TOP = false
    var MAIN_HEADER = ""
    var MAIN_HEADER_IMAGE = ""
    var MAIN_HEADER_CLICK = ""
    var MAIN_HEADER_AD = ""
    var LAUNCH_AD_ENABLED = false
    var LAUNCH_AD = ""
    var LIVE_GAME_AD_ENABLED = false
    var LIVE_GAME_AD = ""
    var UPCOMING_GAME_AD_ENABLED = false
    var UPCOMING_GAME_AD = ""
    var HIGHLIGHTS_AD_ENABLED = false
    var HIGHLIGHTS_AD = ""
    var HIGHLIGHTS_INTERSTITIAL_AD_ENABLED = false
    var HIGHLIGHTS_INTERSTITIAL_AD = ""
    var STANDINGS_AD_ENABLED = false
    var STANDINGS_AD = ""
    var SETTINGS_AD_ENABLED = false
    var SETTINGS_AD = ""
    var PLAYER_AD_ENABLED = false
    var PLAYER_AD = ""
    var EXIT_AD_ENABLED = false
    var EXIT_AD = ""
    var IN_REVIEW = false
}
