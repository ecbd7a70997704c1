/*
 * Tests the series screen against the stub provider: openSeries adds the provider, opens SERIES
 * and waits for the Harbour Lights poster, and the tests then browse categories, seasons, episodes
 * and favourites. A poster is detected by its "Favourite <name>" content description, and playback
 * is confirmed through the newest recent item stored in preferences.
 */
package com.sollenex.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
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
@Config(qualifiers = "w960dp-h540dp-land")
class SeriesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    private fun openSeries() {
        rule.addStubProvider(stub)
        rule.onNodeWithText("SERIES").performClick()
        rule.waitUntil(5_000) { poster("Harbour Lights") }
    }

    private fun poster(name: String) = rule.onAllNodes(hasContentDescription("Favourite $name")).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun seriesShowsSeasonsAndAnEpisodePlays() {
        openSeries()
        // Drama and Documentary each hold 2 of the 4 series.
        rule.onNode(hasText("Drama") and hasText("2")).assertExists()
        rule.onNode(hasText("Documentary") and hasText("2")).assertExists()
        rule.onNodeWithText("Harbour Lights").performClick()
        // Episode rows read "E", the number, two spaces and the title; season 1's list is what
        // shows first.
        rule.waitForText("E1  The Lighthouse Key")
        rule.onNodeWithText("Season 2").performClick()
        rule.waitForText("E1  New Moorings")
        rule.onNodeWithText("E1  New Moorings").performClick()
        // The player title joins series, season, episode and title, as in "Harbour Lights S2 E1
        // New Moorings".
        rule.waitForText("Harbour Lights S2 E1 New Moorings")
        val recent = loadRecentItems(rule.prefs(), activeProviderId(rule.prefs())!!).first()
        // The played URL follows base/series/user/pass/id.mp4 and is recorded with type "series".
        assertEquals("${stub.baseUrl()}/series/stubuser/stubpass/3013.mp4" to "series", recent.url to recent.type)
    }

    @Test
    fun favouriteSeriesAndASeriesWithoutEpisodes() {
        openSeries()
        // Favouriting from the grid makes the Favourites chip count 1 and leaves only Copper
        // Valley in that category.
        rule.onNodeWithContentDescription("Favourite Copper Valley").performClick()
        rule.onNode(hasText("Favourites") and hasText("1")).performClick()
        rule.waitUntil(5_000) { !poster("Harbour Lights") }
        assertTrue(poster("Copper Valley"))

        rule.onNode(hasText("Documentary") and hasText("2")).performClick()
        rule.waitUntil(5_000) { poster("Quiet Orchard") }
        rule.onNodeWithText("Quiet Orchard").performClick()
        // A series with no episodes opens to this message instead of a season list.
        rule.waitForText("No episodes found for this series.")
    }
}
