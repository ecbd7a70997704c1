/*
 * Drives the movies screen of MainActivity against a ProviderStubServer in a 960x540 landscape
 * Robolectric configuration. Each test first calls openMovies, which adds the stub provider and
 * waits for a known title, so later steps can assume the catalogue is on screen. A poster is
 * detected by its "Favourite <name>" content description rather than by title text, so a title
 * shown only as text elsewhere does not count as a poster. What the UI shows is then cross-checked
 * against the favourites and recent items stored in the activity's preferences.
 */
package com.sollenex.app

import android.view.KeyEvent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.sollenex.stubs.provider.ProviderStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MoviesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The stub is started with port 0, and every URL assertion reads the real address back through
     * baseUrl(); stopStub stops it after each test.
     */
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    private fun openMovies() {
        rule.addStubProvider(stub)
        rule.onNodeWithText("MOVIES").performClick()
        rule.waitForText("The Paper Harbour")
    }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing when nothing matches, so these
     * checks can sit inside waitUntil conditions and report absence as false.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun poster(name: String) = rule.onAllNodes(hasContentDescription("Favourite $name")).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun railCategoriesSearchAndFavourites() {
        openMovies()
        // Category chips carry both a name and a count, so the two hasText matchers joined with
        // and find the chip holding both; 5 in All is the 3 Action plus 2 Comedy movies.
        rule.onNode(hasText("All") and hasText("5")).assertExists()
        rule.onNode(hasText("Action") and hasText("3")).assertExists()
        rule.onNode(hasText("Comedy") and hasText("2")).performClick()
        // The test waits for an Action poster to disappear before checking a Comedy one, so the
        // assertion doesn't read the grid before it has been refiltered.
        rule.waitUntil(5_000) { !poster("The Paper Harbour") }
        assertTrue(poster("Lunch With Gerald"))

        // The search works inside the selected Comedy category: "llama" keeps The Misplaced Llama
        // and drops Lunch With Gerald.
        rule.onNode(hasSetTextAction()).performTextReplacement("llama")
        rule.waitUntil(5_000) { !poster("Lunch With Gerald") }
        assertTrue(poster("The Misplaced Llama"))
        rule.onNode(hasSetTextAction()).performTextReplacement("no such film")
        rule.waitForText("No matching movies in this category.")

        // Clearing the search brings back the whole Comedy list; favouriting Lunch With Gerald
        // then gives the Favourites chip a count of 1.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.waitUntil(5_000) { poster("Lunch With Gerald") }
        rule.onNodeWithContentDescription("Favourite Lunch With Gerald").performClick()
        rule.onNode(hasText("Favourites") and hasText("1")).performClick()
        rule.waitUntil(5_000) { !poster("The Misplaced Llama") }
        assertTrue(poster("Lunch With Gerald"))
        // The id saved for Lunch With Gerald is "204"; the !! holds because openMovies has already
        // made the stub the active provider.
        assertEquals(setOf("204"), loadFavouriteIds(rule.prefs(), activeProviderId(rule.prefs())!!, FAVOURITE_KIND_MOVIE))
    }

    @Test
    fun detailsShowPlotAndCastAndWatchNowPlaysTheMovie() {
        openMovies()
        rule.onNode(hasText("Action") and hasText("3")).performClick()
        // Both conditions are needed so the click lands on the Action list, not on the All list
        // still shown from before.
        rule.waitUntil(5_000) { !poster("Lunch With Gerald") && poster("The Paper Harbour") }
        // hasClickAction picks the clickable poster rather than another node with the same title
        // text.
        rule.onNode(hasText("The Paper Harbour") and hasClickAction()).performClick()
        rule.waitForText("A dock worker uncovers a smuggling ring made of origami.")
        rule.onNodeWithText("Ada Quill").assertExists()
        rule.onNodeWithText("Director: Cora Lindqvist").assertExists()

        rule.onNodeWithText("WATCH NOW").performClick()
        // Once WATCH NOW is gone the details screen has closed, so the title still shown belongs
        // to the player.
        rule.waitUntil(5_000) { !shown("WATCH NOW") }
        rule.onNodeWithText("The Paper Harbour").assertExists()
        val providerId = activeProviderId(rule.prefs())!!
        val recent = loadRecentItems(rule.prefs(), providerId).first()
        // The played URL follows base/movie/user/pass/id.mp4, here id 201 for The Paper Harbour,
        // and is recorded with type "movie".
        assertEquals("${stub.baseUrl()}/movie/stubuser/stubpass/201.mp4" to "movie", recent.url to recent.type)
        // The subtitles WATCH NOW hands to the player are the provider's, one per language.
        val profile = loadProviderProfiles(rule.prefs()).first { it.id == providerId }
        // loadMovieDetails is called directly with an IptvMovie rebuilt from the recent item, so
        // the subtitle list is checked without going through the player UI.
        val subtitles = loadMovieDetails(profile, IptvMovie("The Paper Harbour", recent.url, "201")).subtitleSources
        assertEquals(listOf("English", "French"), subtitles.map { it.name })
        assertEquals("${stub.baseUrl()}/subtitles/201_en.srt", subtitles.first().url)

        // Back from the player returns to the details, and Back again to the category they were opened from.
        rule.pressKey(KeyEvent.KEYCODE_BACK)
        rule.waitForText("WATCH NOW")
        rule.pressKey(KeyEvent.KEYCODE_BACK)
        // The details were opened from Action, so coming back must show that category, where the
        // Comedy title Lunch With Gerald is absent.
        rule.waitUntil(5_000) { poster("The Paper Harbour") }
        assertFalse(poster("Lunch With Gerald"))
    }
}
