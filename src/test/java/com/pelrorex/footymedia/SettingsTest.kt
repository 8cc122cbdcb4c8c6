/*
 * Robolectric checks of the Settings tab, which the settings helper opens through the fourth
 * bottom-navigation item before any Settings view is read. The theme test drives a single
 * ActivityController through two recreations. It reads controller.get() afresh after each switch,
 * and compares colorPrimary against the light value to prove the resources really changed. The
 * splash test writes the theme preference before anything starts. The last test clicks each row,
 * reads the intents or toasts they produce, and then changes the backend's settings_ad_enabled
 * flag before a second launch.
 */
package com.pelrorex.footymedia

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import com.pelrorex.footymedia.Utils.AppPreferences
import com.pelrorex.footymedia.ui.GoPremium.GoPremiumActivity
import com.pelrorex.footymedia.ui.Settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    /**
     * Clicks child 3 of bottomNavigation (zero-based, so the fourth item). It then waits for
     * theme_act to exist, because the fragment's views are not there at the moment of the click.
     * It returns the same activity it was given, so calls can be chained.
     */
    private fun settings(activity: FragmentActivity): FragmentActivity {
        activity.homeLoaded().findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        waitUntil { activity.findViewById<View>(R.id.theme_act) != null }
        return activity
    }

    @Test
    fun theThemeSwitchFlipsThePreferenceAndTheNightModeBothWays() {
        // The controller is kept, not just the activity, because the theme switch recreates the
        // activity. Only controller.get() leads to the new instance, while the old reference stays
        // on the destroyed one.
        val controller: ActivityController<*> = Robolectric.buildActivity(
            com.pelrorex.footymedia.ui.Activities.MainActivity::class.java, Intent()
        ).setup()
        val main = settings(controller.get() as FragmentActivity)
        val light = main.getColor(R.color.colorPrimary)
        assertEquals("Change to Dark mode", main.findViewById<TextView>(R.id.theme_txt).text)
        main.findViewById<View>(R.id.theme_act).performClick()
        assertEquals(true, AppPreferences(main).isDarkTheme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The identity check (!==) succeeds only once the controller holds a new object, that is,
        // after the recreation the click triggered.
        waitUntil { controller.get() !== main }
        // The recreated activity keeps the Settings screen, its title and its tab.
        val dark = controller.get() as FragmentActivity
        assertTrue(dark.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
        assertEquals("Settings.", dark.findViewById<TextView>(R.id.title_two).text)
        assertTrue(dark.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).isActivated)
        assertNotEquals(light, dark.getColor(R.color.colorPrimary))
        assertEquals("Change to Light mode", dark.findViewById<TextView>(R.id.theme_txt).text)
        // Clicking on the recreated activity must undo both the preference and the night mode,
        // showing the toggle works in both directions and does not only set dark.
        dark.findViewById<View>(R.id.theme_act).performClick()
        assertEquals(false, AppPreferences(dark).isDarkTheme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        waitUntil { controller.get() !== dark }
        assertEquals(light, (controller.get() as FragmentActivity).getColor(R.color.colorPrimary))
    }

    @Test
    fun theSplashAppliesTheSavedTheme() {
        // Written through the application context, so no activity is needed before startSplash.
        AppPreferences(org.robolectric.RuntimeEnvironment.getApplication()).isDarkTheme = true
        startSplash()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theRowsActAndTheAdCardFollowsTheFlags() {
        val main = settings(launch())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.adCard).visibility)
        // nextStartedActivity takes intents off a queue, so each assertion reads the intent
        // started by the click just before it.
        main.findViewById<View>(R.id.vip_act).performClick()
        assertEquals(GoPremiumActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.share_act).performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(main).nextStartedActivity.action)
        main.findViewById<View>(R.id.rate_act).performClick()
        assertEquals("market://details?id=com.livefootball.flicksports", shadowOf(main).nextStartedActivity.dataString)
        for (id in listOf(R.id.policy_act, R.id.about_act)) {
            // Reset before each click, so the second row cannot pass on the toast the first row
            // left behind.
            ShadowToast.reset()
            main.findViewById<View>(id).performClick()
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast())
        }
        // The flag is changed after the first launch has already laid out a visible card, so the
        // hidden card is checked on a newly launched activity.
        backend.config.put("settings_ad_enabled", false)
        assertEquals(View.GONE, settings(launch()).findViewById<View>(R.id.adCard).visibility)
    }
}
