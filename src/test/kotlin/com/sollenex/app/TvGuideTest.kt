/*
 * Covers the TV guide screen and its guide storage against the stub provider, with ShadowOsRename
 * added to Robolectric's shadows. The first test filters the channel list by category and search,
 * previews an offline channel and a programme on air, and then plays a channel full screen. The
 * second waits for a guide file to be written, stops the stub and recreates the activity, so only
 * the file can supply the programmes. The third works on EpgD1ShadowStore directly, checking that
 * a load returns data only for a finished build of the requested day.
 */
package com.sollenex.app

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.sollenex.stubs.provider.ProviderStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land", shadows = [ShadowOsRename::class])
class TvGuideTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    /**
     * Substring matching is used because a channel's row text holds more than its name.
     */
    private fun exists(text: String) = composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun openGuide() {
        composeRule.addStubProvider(stub)
        composeRule.onNodeWithText("TV GUIDE").performClick()
        composeRule.waitForText("Business Hour")
    }

    @Test
    fun guideNarrowsPreviewsSelectsTheProgrammeAndPlaysFullScreen() {
        openGuide()
        composeRule.onNodeWithText("Sports").performClick()
        composeRule.waitUntil { !exists("Stub News 24") }
        assertTrue(exists("Stub Sports Extra"))
        composeRule.onNodeWithText("ALL").performClick()
        // The search box filters the channel list: "kids" keeps Stub Kids Junior and drops the
        // sports channels.
        composeRule.onNode(hasSetTextAction()).performTextInput("kids")
        composeRule.waitUntil { !exists("Stub Sports One") }
        assertTrue(exists("Stub Kids Junior"))
        composeRule.onNodeWithText("ALL").performClick()
        composeRule.waitForText("Stub News 24", substring = true)

        // A programme of Stub Sports Extra (offline) previews it: the stream answers 403.
        composeRule.onAllNodesWithText("Extra Time").onFirst().performClick()
        // ExoPlayer's own thread waits on Robolectric's clock, which moves as the main looper idles.
        composeRule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); exists("Stream currently offline") }

        // Stub Headlines (30-minute slots): its row, then its programme on air (the cursor); its row
        // again, now the channel previewing, plays it full screen.
        val headlinesRow = { composeRule.onAllNodesWithText("Stub Headlines", substring = true).onFirst().performClick() }
        // The first click on the row only previews the channel.
        headlinesRow()
        // Dividing the current time by 1,800,000 ms gives the half-hour slot number, and floorMod
        // by 3 picks which of the three titles is on air, e.g. slot 7 gives index 1, Market
        // Minute.
        val onAir = listOf("Headlines Now", "Market Minute", "Top Stories")[Math.floorMod(System.currentTimeMillis() / 1_800_000, 3)]
        composeRule.onAllNodesWithText(onAir).onFirst().performClick()
        composeRule.waitForText("NOW: $onAir")
        // The selection must settle on the on-air programme before the row is clicked a second
        // time.
        composeRule.waitUntil { composeRule.onAllNodes(hasText(onAir) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        headlinesRow()
        // The guide's search field disappears once the channel plays full screen; the newest
        // recent item is then the live channel ending in /102.ts.
        composeRule.waitUntil { !exists("Search channels") }
        composeRule.onNodeWithText("Stub Headlines").assertExists()
        val first = loadRecentItems(composeRule.prefs(), activeProviderId(composeRule.prefs())!!).first()
        assertEquals("Stub Headlines" to "live", first.title to first.type)
        assertTrue(first.url.endsWith("/102.ts"))
    }

    @Test
    fun aGuideWrittenToDiskIsReadBackOnTheNextStart() {
        openGuide()
        val providerId = activeProviderId(composeRule.prefs())!!
        val file = xmlTvGuideFile(composeRule.activity, providerId, epgDayKey())
        // The test waits until the file for today's key holds programmes, since once the stub
        // stops nothing else can fill it.
        composeRule.waitUntil(10_000) { readOverlayEpgMap(file).isNotEmpty() }
        stub.stop()
        // Clearing the session caches and recreating the activity leaves the file on disk as the
        // only source for the guide.
        tvGuideSessionEpgCaches.clear()
        composeRule.activityRule.scenario.recreate()
        composeRule.waitForText("Stub Headlines", substring = true)
        composeRule.waitForText("Business Hour")
    }

    @Test
    fun theOneDayStoreRejectsAnIncompleteOrOtherDayBuild() {
        val context = RuntimeEnvironment.getApplication()
        val now = System.currentTimeMillis()
        val show = epgProgramme("Show", "", now, now + 3_600_000)
        // One programme for channel "news" is written between start and finish, which completes
        // the build.
        EpgD1ShadowStore(context, "d1.db", "2026-01-01", EPG_D1_MAPPING_VERSION, 10).apply { start(); add("news", show); finish() }
        fun load(day: String) = EpgD1ShadowStore.loadComplete(context, "d1.db", day, EPG_D1_MAPPING_VERSION, 10, 10)
        assertEquals(listOf(show), load("2026-01-01")["news"])
        // A load for a different day returns nothing, even though the database holds data.
        assertTrue(load("2026-01-02").isEmpty())
        SQLiteDatabase.openDatabase(context.getDatabasePath("d1.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            // Setting the meta status back to "building" makes the same-day load return empty, so
            // only a finished build is read.
            it.execSQL("UPDATE meta SET value = ? WHERE key = ?", arrayOf("building", "status"))
        }
        assertTrue(load("2026-01-01").isEmpty())
    }
}
