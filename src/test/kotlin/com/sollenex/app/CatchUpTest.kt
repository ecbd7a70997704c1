/*
 * Drives the Catch Up screen as a user would, with clicks and remote Back presses, against the
 * stub provider's Xtream account. Each check looks at both the screen text and the recent-items
 * store the app keeps in shared preferences. Expected slot labels and timeshift URLs are derived
 * from the wall clock rounded down to the hour, matching the stub's hourly guide written in UTC.
 * The first test must add the stub provider before anything else; the second takes the demo path
 * and needs no stub login.
 */
package com.sollenex.app

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sollenex.stubs.provider.ProviderStubServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CatchUpTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * Each test instance starts its own stub and stopStub closes it afterwards, so every expected
     * URL is built from baseUrl() rather than written out.
     */
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    /**
     * A getter, so the id is read again on each use; it only exists once addStubProvider has saved
     * a provider.
     */
    private val providerId get() = activeProviderId(composeRule.prefs()).orEmpty()
    /**
     * The newest recent item; first() throws when nothing has been played yet, which fails the
     * test.
     */
    private fun recent() = loadRecentItems(composeRule.prefs(), providerId).first()
    /**
     * Waits for the text before clicking, because screens fill in from provider data
     * asynchronously.
     */
    private fun click(text: String) = composeRule.waitForText(text).also { composeRule.onNodeWithText(text).performClick() }
    /**
     * Waiting for idle first makes the Back key reach the screen the previous step opened.
     */
    private fun back() = composeRule.waitForIdle().also { composeRule.pressKey(KeyEvent.KEYCODE_BACK) }

    // The stub's hourly slot starting at epoch second s, as its EPG writes it (UTC).
    private fun slot(s: Long, pattern: String = "yyyy-MM-dd  HH:mm") =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(s * 1000))
    /**
     * Two spaces separate date and time as in the stub's guide, and the end is one hour later; a
     * slot starting at 14:00 reads as its date, 14:00, an en dash and 15:00.
     */
    private fun slotText(s: Long) = "${slot(s)} – ${slot(s + 3600, "HH:mm")}"

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun archiveChannelPlaysAPastProgrammeReplaysItAndWatchesLive() {
        composeRule.addStubProvider(stub)
        click("CATCH UP")
        composeRule.onNodeWithText("No Catch Up channel selected.").assertExists()
        composeRule.onNodeWithText("Stub Sports One").assertExists()
        composeRule.onNodeWithText("Stub Headlines").assertDoesNotExist()
        composeRule.onNodeWithText("Kids").assertDoesNotExist()

        // Stub News 24: hourly slots; the newest ended one is listed, the one on air is not.
        val current = System.currentTimeMillis() / 1000 / 3600 * 3600
        val last = current - 3600
        click("Stub News 24")
        composeRule.waitForText(slotText(last))
        composeRule.onNodeWithText(slotText(current)).assertDoesNotExist()
        // The stub cycles four titles by hour number; for example last / 3600 = 5 gives 5 % 4 = 1,
        // World Desk.
        val title = listOf("Morning Briefing", "World Desk", "Business Hour", "Weather Watch & More")[((last / 3600) % 4).toInt()]
        click(slotText(last))
        // The timeshift path writes the start as date and time joined by a colon, with a hyphen
        // between hour and minute; the 60 before it is the slot length in minutes, which
        // catchUpDurationMinutes must also hold.
        val start = slot(last, "yyyy-MM-dd:HH-mm")
        val url = "${stub.baseUrl()}/timeshift/stubuser/stubpass/60/$start/101.ts"
        composeRule.waitForText(title)
        composeRule.onNodeWithText(slotText(last)).assertDoesNotExist()
        // Playing a past slot must store a catchup entry with its start and duration, so Viewing
        // History can replay the same programme.
        assertEquals(listOf(url, "catchup", start, 60), recent().run { listOf(this.url, type, catchUpStart, catchUpDurationMinutes) })

        // Back returns to Catch Up with the channel still chosen; Back again leaves it, then home.
        back()
        composeRule.waitForText("WATCH LIVE")
        back()
        back()
        click("VIEWING HISTORY")
        click(title)
        composeRule.waitForText(title)
        // Replaying from history must not add a second entry: the store still holds only the one
        // timeshift url.
        assertEquals(listOf(url), loadRecentItems(composeRule.prefs(), providerId).map { it.url })

        back()
        back()
        click("CATCH UP")
        click("Stub News 24")
        click("WATCH LIVE")
        composeRule.waitForText("Stub News 24")
        composeRule.onNodeWithText("WATCH LIVE").assertDoesNotExist()
        // WATCH LIVE stores a live entry with the channel's plain live url instead of the
        // timeshift one.
        assertEquals(listOf("${stub.baseUrl()}/live/stubuser/stubpass/101.ts", "live"), recent().run { listOf(this.url, type) })
    }

    // The demo is an M3U playlist, whose archive the app can't play: the tile and the list show no channel.
    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun demoShowsNoCatchUpChannel() {
        click("EXPLORE THE DEMO")
        click("ESSENTIAL ONLY")
        composeRule.onNodeWithText("None found").assertExists()
        click("CATCH UP")
        composeRule.onNodeWithText("No matching Catch Up channels.").assertExists()
    }
}
