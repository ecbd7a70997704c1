/*
 * Checks that a fresh install opens on onboarding and that a Back key press there finishes the
 * activity.
 */
package com.sollenex.app

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MainActivityTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshInstallShowsOnboardingAndBackExits() {
        composeRule.onNodeWithText("WELCOME TO MY STREAMS PLAYER").assertExists()
        composeRule.onNodeWithText("EXPLORE THE DEMO").assertExists()
        composeRule.onNodeWithText("ADD PROVIDER MANUALLY").assertExists()
        // A down and an up event make a full press, sent straight to the activity's
        // dispatchKeyEvent on the UI thread; waitForIdle lets the Back handling run before
        // isFinishing is read.
        composeRule.runOnUiThread {
            composeRule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            composeRule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        composeRule.waitForIdle()
        assertTrue(composeRule.activity.isFinishing)
    }
}
