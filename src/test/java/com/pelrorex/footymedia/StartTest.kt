package com.pelrorex.footymedia

import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.ui.Activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun splashLooksUpTheCountryPostsItAndOpensMain() {
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("PK", Constants.COUNTRY_CODE)
        assertTrue(Constants.SHOW_ADS)
        assertEquals("http://backend.footymedia.example/images/header.png", Constants.MAIN_HEADER_IMAGE)
        assertEquals(listOf("GET /json 200", "POST /api/config 200"), backend.log)
    }
}
