/*
 * Calls the cache functions directly, with no UI: each test loads the stub provider's playlist
 * into the cache under provider id "p1" and then queries movie pages, category counts, channels
 * and episodes from it. One ProviderStubServer is started for the whole class from the companion
 * object, because the profile field reads its baseUrl each time a test instance is created.
 */
package com.sollenex.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sollenex.stubs.provider.ProviderStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProviderCacheTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val profile = ProviderProfile("p1", "Stub", stub.baseUrl(), stub.username(), stub.password())

    companion object {
        // lateinit is safe to read here because startStub, as a @BeforeClass method, sets it
        // before any test instance builds its profile.
        private lateinit var stub: ProviderStubServer

        @BeforeClass
        @JvmStatic
        fun startStub() {
            stub = ProviderStubServer.start(0)
        }
    }

    private fun names(page: CachedPage<IptvMovie>) = page.items.map { it.name }

    @Test
    fun moviePagesFollowCategoryFavouritesSearchAndPaging() {
        loadProviderPlaylist(context, profile)
        // With offset 0 and limit 2, the first two of the five movies come back and hasMore is
        // true; offset 4 with limit 2 returns only the fifth and hasMore is false.
        val first = loadCachedMoviePage(context, "p1", "All", "", emptySet(), 0, 2)
        assertEquals(listOf("The Paper Harbour", "Neon Driftwood"), names(first))
        assertTrue(first.hasMore)
        val last = loadCachedMoviePage(context, "p1", "All", "", emptySet(), 4, 2)
        assertEquals(listOf("The Misplaced Llama"), names(last))
        assertFalse(last.hasMore)

        // Taking the group from the first item keeps the test free of the group's name; that group
        // holds three movies.
        val groupPage = loadCachedMoviePage(context, "p1", first.items[0].group, "", emptySet(), 0, 200)
        assertEquals(3, groupPage.items.size)
        // "999" matches no movie and is skipped, leaving only the movie saved as "204".
        val favourites = loadCachedMoviePage(context, "p1", "Favourites", "", setOf("204", "999"), 0, 200)
        assertEquals(listOf("Lunch With Gerald"), names(favourites))
        // The search " llama" has a leading space and is lower case, yet still finds The Misplaced
        // Llama.
        val search = loadCachedMoviePage(context, "p1", "All", " llama", emptySet(), 0, 200)
        assertEquals(listOf("The Misplaced Llama"), names(search))
    }

    @Test
    fun savedOrderAndCustomCategoriesOrderThePage() {
        loadProviderPlaylist(context, profile)
        // Saved ids 205 and 203 come first in that order, the rest follow, and the page size of 3
        // cuts the list after The Paper Harbour.
        val ordered = loadCachedMoviePageWithSavedOrder(context, "p1", "All", "", emptySet(), listOf("205", "203"), 0, 3)
        assertEquals(listOf("The Misplaced Llama", "Quiet Thunder", "The Paper Harbour"), names(ordered))
        // A custom category keeps its own id order, and the unknown id "gone" is dropped, not
        // returned as an empty entry.
        val custom = loadCachedMovieCustomCategoryPage(context, "p1", listOf("202", "gone", "201"), "", 0, 200)
        assertEquals(listOf("Neon Driftwood", "The Paper Harbour"), names(custom))
    }

    @Test
    fun categoryScanCountsBlankGroupsAsUncategorised() {
        loadProviderPlaylist(context, profile)
        val series = scanCachedSeriesCategories(context, "p1")
        // A total of 4 that equals the sum of the per-category counts shows series with a blank
        // group are counted under a category rather than left out.
        assertEquals(4, series.totalCount)
        assertEquals(4, series.categoryCounts.values.sum())
        // The second profile, "p2", is of type M3U and loads from the stub's playlist.m3u instead
        // of the portal.
        val m3u = ProviderProfile("p2", "M3U", "", "", "", providerType = "M3U", m3uUrl = "${stub.baseUrl()}/playlist.m3u")
        loadProviderPlaylist(context, m3u)
        val channels = loadCachedChannels(context, "p2")
        assertEquals(1, channels.count { it.group.isBlank() })
        // The playlist's SxxEyy entries are the M3U series' episodes.
        val episodes = loadSeriesEpisodes(context, m3u, IptvSeries("Harbour Lights"))
        assertEquals(listOf("1" to "1", "1" to "2", "2" to "1", "2" to "2"), episodes.map { it.season to it.episodeNumber })
        assertEquals("${stub.baseUrl()}/series/stubuser/stubpass/3011.mp4", episodes.first().url)
    }

    @Test
    fun unreachablePortalKeepsTheOldCache() {
        loadProviderPlaylist(context, profile)
        val dead = profile.copy(portalUrl = "http://127.0.0.1:1")
        // Port 1 on loopback cannot be reached, so the load throws ProviderLoadException with a
        // "Could not reach" message while the five movies cached for p1 remain.
        val error = runCatching { loadProviderPlaylist(context, dead) }.exceptionOrNull()
        assertTrue(error is ProviderLoadException && error.message!!.startsWith("Could not reach"))
        assertEquals(5, scanCachedMovieCategories(context, "p1").totalCount)
    }
}
