/*
 * Checks the home menu in both layouts after the two onboarding paths. In landscape the stub
 * provider is added with analytics declined; in portrait the app continues without a provider and
 * analytics are allowed. Assertions read the rendered counts and the SharedPreferences values
 * written by Settings and by the consent prompt. The portrait test ends by checking that EXIT APP
 * finishes the activity.
 */
package com.sollenex.app

import android.content.Context
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sollenex.stubs.provider.ProviderStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    private val prefs get() = composeRule.activity.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE)

    private fun pressBack() = composeRule.pressKey(KeyEvent.KEYCODE_BACK)

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun tvHomeShowsTheCountsAndOpensSettings() {
        composeRule.addStubProvider(stub)
        // Default true makes the check fail if the key was never written; addStubProvider answers
        // ESSENTIAL ONLY, which must store false.
        assertEquals(false, prefs.getBoolean("analytics_consent_v1", true))
        composeRule.onNodeWithText("7 channels").assertExists()
        composeRule.onNodeWithText("2 channels").assertExists()

        composeRule.onNodeWithText("SETTINGS & CUSTOMISATION").performClick()
        composeRule.onNodeWithText("16:9").performClick()
        // fromStorage parses the stored string back into the enum, so this checks the round trip
        // rather than the raw text.
        assertEquals(PlaybackAspectMode.Ratio16By9, PlaybackAspectMode.fromStorage(prefs.getString(PLAYBACK_ASPECT_MODE_KEY, null)))
        composeRule.onNodeWithText("1080p Player").performClick()
        assertEquals(PLAYER_MODE_EXO, prefs.getString(PLAYER_MODE_KEY, null))

        pressBack()
        composeRule.onNodeWithText("7 available").assertExists()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun portraitHomeShowsItsTilesAndExitAppFinishes() {
        composeRule.onNodeWithText("CONTINUE WITHOUT A PROVIDER").performClick()
        composeRule.onNodeWithText("ALLOW").performClick()
        // Default false here, so only a true stored by ALLOW passes.
        assertEquals(true, prefs.getBoolean("analytics_consent_v1", false))
        composeRule.onNodeWithText("VIEWING HISTORY").assertExists()
        composeRule.onNodeWithText("No providers").assertExists()
        composeRule.onNodeWithText("0 available").assertExists()

        composeRule.onNodeWithText("EXIT APP").performClick()
        assertTrue(composeRule.activity.isFinishing)
    }
}
