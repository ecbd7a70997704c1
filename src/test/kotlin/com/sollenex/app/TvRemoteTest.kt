package com.sollenex.app

import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The app on a TV, driven by the remote's keys alone.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvRemoteTest {
    init {
        useTelevision()
    }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    // Lets the app's timed effects run while waiting for the focus to reach an item showing text.
    private fun waitForFocus(text: String) = composeRule.waitUntil(20_000) {
        composeRule.mainClock.advanceTimeBy(50)
        composeRule.onAllNodes(isFocused() and hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun press(vararg keys: Int) = keys.forEach { composeRule.pressKey(it); composeRule.waitForIdle() }

    @Test
    fun theRemoteOpensTheDemoAndPlaysADemoChannelFromTheAppsAssets() {
        waitForFocus("EXPLORE THE DEMO")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitForFocus("ESSENTIAL ONLY")
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitForFocus("TV CHANNELS")
        // TV CHANNELS: MAIN MENU has the focus; down to the rail's All, right to the first channel.
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitForFocus("Demo News")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The player's controls take the focus; AUDIO lists the track that the channel's asset declares.
        waitForFocus("AUDIO")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        composeRule.waitForText("Track 1 - [Stereo]", substring = true)
        assertTrue(composeRule.onAllNodes(hasText("Stream currently offline")).fetchSemanticsNodes().isEmpty())
    }
}
