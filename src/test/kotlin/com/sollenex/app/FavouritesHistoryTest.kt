package com.sollenex.app

import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sollenex.stubs.provider.ProviderStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class FavouritesHistoryTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    private val providerId get() = activeProviderId(composeRule.prefs()).orEmpty()
    private fun history() = loadRecentItems(composeRule.prefs(), providerId).map { it.title }
    private fun click(text: String) = composeRule.waitForText(text).also { composeRule.onNodeWithText(text).performClick() }
    private fun back() = composeRule.waitForIdle().also { composeRule.pressKey(KeyEvent.KEYCODE_BACK) }

    // The stub provider with channel 101, movie 201 and series 301 marked as favourites (the browse
    // screens that mark them are other sections), then FAVOURITES opened from the home menu.
    private fun openFavourites() {
        composeRule.addStubProvider(stub)
        val prefs = composeRule.prefs()
        toggleFavouriteId(prefs, providerId, FAVOURITE_KIND_LIVE, "101")
        toggleFavouriteId(prefs, providerId, FAVOURITE_KIND_MOVIE, "201")
        toggleFavouriteId(prefs, providerId, FAVOURITE_KIND_SERIES, "301")
        composeRule.activityRule.scenario.recreate()
        composeRule.waitForText("3 saved")
        click("FAVOURITES")
        composeRule.waitForText("The Paper Harbour")
        composeRule.onNodeWithText("Stub News 24").assertExists()
        composeRule.onNodeWithText("Harbour Lights").assertExists()
    }

    // A favourite movie opens its details; Back from the player returns to them, and Back again to Favourites.
    private fun playMovieFromFavourites() {
        click("The Paper Harbour")
        click("WATCH NOW")
        back()
        composeRule.waitForText("WATCH NOW")
        back()
        composeRule.waitForText("Stub News 24")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun favouritesPlayIntoTheHistoryWhichReplaysAndClears() {
        openFavourites()
        click("Stub News 24")
        composeRule.waitForText("Stub News 24")
        back()
        playMovieFromFavourites()
        // The star beside the channel removes it from its column and from the store.
        composeRule.onAllNodesWithText("★")[0].performClick()
        composeRule.waitForText("No favourite TV channels yet.")
        assertEquals(emptySet<String>(), loadFavouriteIds(composeRule.prefs(), providerId, FAVOURITE_KIND_LIVE))

        back()
        click("VIEWING HISTORY")
        assertEquals(listOf("The Paper Harbour", "Stub News 24"), history())
        val movieUrl = loadRecentItems(composeRule.prefs(), providerId).first().url
        // Replaying the older entry plays its url and moves it first, once.
        click("Stub News 24")
        composeRule.onNodeWithText("CLEAR HISTORY").assertDoesNotExist()
        // A live entry replays as its channel, with the player's channel controls.
        composeRule.waitForText("GUIDE")
        back()
        click("The Paper Harbour")
        back()
        assertEquals(listOf("The Paper Harbour", "Stub News 24"), history())
        assertEquals(movieUrl, loadRecentItems(composeRule.prefs(), providerId).first().url)

        click("CLEAR HISTORY")
        composeRule.waitForText("Nothing watched yet.")
        assertEquals(emptyList<String>(), history())
        back()
        composeRule.waitForText("VIEWING HISTORY")
        composeRule.onNode(hasText("FAVOURITES")).assertExists()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun phoneShowsStackedColumnsAndClearsFromTheHeader() {
        openFavourites()
        playMovieFromFavourites()
        click("MAIN MENU")
        click("VIEWING HISTORY")
        composeRule.waitForText("No recent TV channels or Catch Up.")
        composeRule.onNodeWithText("The Paper Harbour").assertExists()
        click("CLEAR HISTORY")
        composeRule.waitForText("Nothing watched yet.")
        assertEquals(emptyList<String>(), history())
    }
}
