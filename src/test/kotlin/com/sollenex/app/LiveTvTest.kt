/*
 * Walks the live TV screens against the stub provider's seven channels. It covers the category
 * rail with its counts, favourites, the portrait category list, the player's channel stepping and
 * guide, and the offline state's restart. assertPlays ties each step to storage: it looks the
 * channel up in the cached channel list and requires the newest recent item to carry that
 * channel's url, the type live and its stream id. Each test adds the stub provider first, because
 * the cached channels and the active provider id only exist after that.
 */
package com.sollenex.app

import android.view.KeyEvent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    private val providerId get() = activeProviderId(composeRule.prefs()).orEmpty()

    private fun click(text: String) = composeRule.onNodeWithText(text).performClick()

    // The history's newest entry is the channel with this stream id, and the player shows its name.
    private fun assertPlays(streamId: String) {
        // first with a predicate throws when the cache lacks the id, so an unknown stream id fails
        // here before the history is read.
        val channel = loadCachedChannels(composeRule.activity, providerId).first { it.streamId == streamId }
        composeRule.waitForText(channel.name)
        val recent = loadRecentItems(composeRule.prefs(), providerId).first()
        // Comparing the three fields as one list reports all of them in a single failure message.
        assertEquals(listOf(channel.url, "live", streamId), listOf(recent.url, recent.type, recent.streamId))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun railCountsCategoriesAndPlaysTheChosenChannel() {
        composeRule.addStubProvider(stub)
        click("TV CHANNELS")
        // Each rail row is found by holding both its name and its count; All is 7 = News 2 +
        // Sports 2 + Kids 2 + Uncategorised 1, and Favourites stays 0 until a channel is starred.
        listOf("All" to "7", "Favourites" to "0", "News" to "2", "Sports" to "2", "Kids" to "2", "Uncategorised" to "1").forEach { (name, count) ->
            composeRule.onNode(hasText(name) and hasText(count)).assertExists()
        }
        click("Favourites")
        composeRule.onNodeWithText("No matching TV channels.").assertExists()
        click("Sports")
        composeRule.onNodeWithText("Stub News 24").assertDoesNotExist()
        click("Stub Sports Extra")
        assertPlays("104")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun favouriteStaysAfterLeavingTheScreen() {
        composeRule.addStubProvider(stub)
        click("TV CHANNELS")
        composeRule.onNode(hasText("News") and hasText("2")).performClick()
        // The first empty star in News marks the first news channel, whose id 101 is checked at
        // the end.
        composeRule.onAllNodesWithText("☆")[0].performClick()
        composeRule.onNodeWithText("★").assertExists()
        composeRule.pressKey(KeyEvent.KEYCODE_BACK)
        click("TV CHANNELS")
        // The Favourites count has become 1, and choosing it filters out the other news channel.
        composeRule.onNode(hasText("Favourites") and hasText("1")).performClick()
        composeRule.onNodeWithText("Stub Headlines").assertDoesNotExist()
        composeRule.onNodeWithText("★").assertExists()
        assertEquals(setOf("101"), loadFavouriteIds(composeRule.prefs(), providerId, FAVOURITE_KIND_LIVE))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun portraitListPicksACategoryAndWatches() {
        composeRule.addStubProvider(stub)
        click("TV CHANNELS")
        click("CATEGORIES")
        composeRule.onNode(hasText("KIDS") and hasText("2")).performClick()
        composeRule.onNodeWithText("Stub News 24").assertDoesNotExist()
        composeRule.onAllNodesWithText("SAVE")[1].performClick()
        composeRule.onNodeWithText("SAVED").assertExists()
        composeRule.onAllNodesWithText("WATCH")[0].performClick()
        assertPlays("105")
    }

    // In News, CH + plays the next channel, LAST the first again, GUIDE shows its programme on air
    // first; Back returns to TV CHANNELS with News still chosen.
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun thePlayerStepsThroughTheCategoryShowsTheGuideAndBackKeepsTheCategory() {
        composeRule.addStubProvider(stub)
        click("TV CHANNELS")
        composeRule.onNode(hasText("News") and hasText("2")).performClick()
        // hasClickAction picks the clickable channel row, since the name may also appear on nodes
        // that are not clickable.
        composeRule.onNode(hasText("Stub News 24") and hasClickAction()).performClick()
        assertPlays("101")
        click("CH +")
        assertPlays("102")
        click("LAST")
        assertPlays("101")
        click("GUIDE")
        val titles = listOf("Morning Briefing", "World Desk", "Business Hour", "Weather Watch & More")
        // floorMod of the hour number picks the stub's title on air now; for example hour 10 gives
        // 10 mod 4 = 2, Business Hour.
        val onAir = titles[Math.floorMod(System.currentTimeMillis() / 3_600_000, 4)]
        composeRule.waitForText(onAir)
        // Among all nodes holding any of the four titles, the first in the tree must be the one on
        // air, so the guide lists it first.
        composeRule.onAllNodes(titles.map { hasText(it) }.reduce { a, b -> a or b }).onFirst().assert(hasText(onAir))
        click("CLOSE")
        composeRule.onNodeWithText(onAir).assertDoesNotExist()
        composeRule.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        composeRule.waitForText("TV CHANNELS")
        // Sports One being absent while Headlines is shown proves the News filter survived the
        // round trip.
        composeRule.onNodeWithText("Stub Sports One").assertDoesNotExist()
        composeRule.onNodeWithText("Stub Headlines").assertExists()
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun anOfflineChannelOffersRestartWhichOpensItAgain() {
        composeRule.addStubProvider(stub)
        click("TV CHANNELS")
        click("Stub Sports Extra")
        composeRule.waitForText("RESTART")
        composeRule.onNodeWithText("Stream currently offline").assertExists()
        // Counts play requests logged under the MSP_PLAYBACK tag, which ShadowLog captures; a rise
        // after RESTART shows the stream was opened again.
        val opened = { ShadowLog.getLogsForTag("MSP_PLAYBACK").count { "event=vlc_play_requested" in it.msg } }
        val before = opened()
        click("RESTART")
        composeRule.waitUntil(10_000) { opened() > before }
        // RESTART appears again because the stub channel stays offline.
        composeRule.waitForText("RESTART")
    }
}
