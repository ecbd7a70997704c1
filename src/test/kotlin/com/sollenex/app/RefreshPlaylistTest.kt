/*
 * Checks that REFRESH PLAYLIST reloads a provider and updates the channel counts, in a phone-sized
 * portrait configuration. The stub serves a copy of stubs/provider/data made in a TemporaryFolder,
 * so appending a channel to the copy changes what the second load returns without touching the
 * shared stub data.
 */
package com.sollenex.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sollenex.stubs.provider.ProviderStubServer
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class RefreshPlaylistTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    @get:Rule
    val folder = TemporaryFolder()

    private fun click(text: String) = composeRule.onNodeWithText(text).performClick()
    private fun assertCount(category: String, count: String) = composeRule.onNode(hasText(category) and hasText(count)).assertExists()

    // The stub serves a copy of its data; a channel added to it shows in TV CHANNELS after REFRESH PLAYLIST.
    @Test
    fun refreshPlaylistShowsAChannelAddedSinceTheFirstLoad() {
        val data = folder.newFolder()
        File("stubs/provider/data").copyRecursively(data, overwrite = true)
        val stub = ProviderStubServer.start(0, data.toPath())
        try {
            composeRule.addStubProvider(stub)
            // The time of the first load is read before the refresh so the later timestamp can be
            // compared with it.
            val providerId = activeProviderId(composeRule.prefs()).orEmpty()
            val firstUpdate = lastPlaylistUpdateMs(composeRule.prefs(), providerId)
            click("TV CHANNELS")
            click("CATEGORIES")
            assertCount("ALL", "7")
            // The NEWS category stays open during the refresh, so the new channel must appear in
            // it without navigating again.
            composeRule.onNode(hasText("NEWS") and hasText("2")).performClick()
            // The appended row follows the tab-separated layout of live_channels.tsv and ends in a
            // newline; after the refresh ALL goes from 7 to 8 and NEWS from 2 to 3.
            File(data, "live_channels.tsv").appendText("108\t8\tStub Weather Desk\t1\tweather.stub\tweather\t0\t0\t0\t1700000700\t60\tForecast\n")

            click("REFRESH PLAYLIST")
            composeRule.waitForText("Stub Weather Desk")
            composeRule.onNodeWithText("TV CHANNELS · NEWS").assertExists()
            click("CATEGORIES")
            assertCount("ALL", "8")
            assertCount("NEWS", "3")
            // The recorded update time must move forward, proving a real reload and not only a
            // redraw.
            assertTrue(lastPlaylistUpdateMs(composeRule.prefs(), providerId) > firstUpdate)
        } finally {
            // finally stops the stub even when an assertion above fails.
            stub.stop()
        }
    }
}
