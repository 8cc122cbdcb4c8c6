/*
 * Stores one dark-theme flag in the app's default shared preferences.
 */
package com.pelrorex.footymedia.Utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class AppPreferences(context: Context) {
    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Reads false until first set; the setter's apply() saves asynchronously.
     */
    var isDarkTheme: Boolean
        get() = sharedPreferences.getBoolean("is_dark", false)
        set(mode) = sharedPreferences.edit().putBoolean("is_dark", mode).apply()

}
