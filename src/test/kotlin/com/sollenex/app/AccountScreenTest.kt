/*
 * Robolectric UI tests of the account screen, run against MainActivity in a landscape 960×540 dp
 * configuration. Each test starts a provider stub and a licence stub, points the app's public API
 * setting at the licence stub, and enters the demo. It then adds the stub provider through the
 * editor before driving the provider cards by their visible texts. Results are checked through the
 * same preference helpers the app uses, and both stubs are stopped after each test.
 */
package com.sollenex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performTextInput
import com.sollenex.stubs.licence.LicenceStubServer
import com.sollenex.stubs.provider.ProviderStubServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class AccountScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * Port 0 lets each stub take a free port. JUnit creates a new instance for each test, so each
     * test gets its own pair of stubs.
     */
    private val stub = ProviderStubServer.start(0)
    private val licenceStub = LicenceStubServer.start(0)

    @After
    fun stopStubs() {
        stub.stop()
        licenceStub.stop()
    }

    /**
     * Clicks the first node showing the text, since a label can appear on more than one card.
     */
    private fun click(text: String) = composeRule.onAllNodesWithText(text).onFirst().performClick()

    // Scrolls the account list to its end, the stub's card (logo, licence, editor, demo, stub): the last node with the text.
    private fun clickOnStubCard(text: String) {
        // Index 4 is the last item of the list order named above, the stub's card, so the last
        // matching node is the stub's button.
        composeRule.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
        composeRule.onAllNodesWithText(text).onLast().performClick()
    }

    /**
     * Each poll idles the main looper so that queued toasts get shown, then tests the latest
     * toast's text. The wait gives up after 10 seconds.
     */
    private fun waitForToast(condition: (String) -> Boolean) = composeRule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.getTextOfLatestToast()?.let(condition) == true
    }

    // First run with the demo, then the stub provider added from the account screen: two providers,
    // the stub active. The public API setting points at the licence stand-in.
    private fun openAccountWithDemoAndStub() {
        // commit writes the setting synchronously, before the first click starts the app's flow.
        composeRule.prefs().edit().putString(PUBLIC_API_BASE_URL_KEY, licenceStub.baseUrl()).commit()
        click("EXPLORE THE DEMO")
        composeRule.waitForText("ESSENTIAL ONLY")
        click("ESSENTIAL ONLY")
        click("PROVIDERS & LICENCE")
        click("ADD PROVIDER")
        composeRule.onNode(hasSetTextAction() and hasText("Portal URL")).performTextInput(stub.baseUrl())
        composeRule.onNode(hasSetTextAction() and hasText("Username")).performTextInput(stub.username())
        composeRule.onNode(hasSetTextAction() and hasText("Password")).performTextInput(stub.password())
        click("SAVE & LOAD PROVIDER")
        // The editor card closes once the stub is saved.
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("SAVE & LOAD PROVIDER").fetchSemanticsNodes().isEmpty() }
        composeRule.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
    }

    /**
     * single fails the test unless exactly one non-demo provider exists.
     */
    private fun stubId() = loadProviderProfiles(composeRule.prefs()).single { !it.isBuiltInDemoProvider() }.id

    @Test
    fun cardsShowCountsAndExpiryAndUseSwitchesTheHomeCounts() {
        openAccountWithDemoAndStub()
        // These are the stub's catalogue counts: 7 channels, 5 movies and 4 series.
        composeRule.onNodeWithText("TV Channels 7  •  Movies 5  •  Series 4").assertExists()
        // The stub's account expires 365 days after it started.
        composeRule.waitForText("Expires: " + SimpleDateFormat("dd MMM yyyy", Locale.UK).format(Date(System.currentTimeMillis() + 365 * 86_400_000L)))
        // The newly added provider has become the active one.
        assertEquals(stubId(), activeProviderId(composeRule.prefs()))

        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("LOAD PROVIDER"))
        click("LOAD PROVIDER")
        assertEquals(BUILT_IN_DEMO_PROVIDER_ID, activeProviderId(composeRule.prefs()))
        // Back returns to home, which should now show the demo's cached channel count and both
        // providers.
        composeRule.pressKey(android.view.KeyEvent.KEYCODE_BACK)
        val demoChannels = loadCachedChannels(composeRule.activity, BUILT_IN_DEMO_PROVIDER_ID).size
        composeRule.onNodeWithText("$demoChannels available").assertExists()
        composeRule.onNodeWithText("2 providers").assertExists()
    }

    @Test
    fun twoPressActionsClearListsAndDeleteAndUpdateReloads() {
        openAccountWithDemoAndStub()
        val prefs = composeRule.prefs()
        val id = stubId()
        // Seeds one favourite and one history entry for the stub, and zeroes its update time so
        // the update below can be seen to change it.
        toggleFavouriteId(prefs, id, FAVOURITE_KIND_LIVE, "101")
        recordRecentItem(prefs, RecentItem(title = "News One", url = "http://x/1", type = "live", providerId = id))
        setLastPlaylistUpdateMs(prefs, id, 0L)
        clickOnStubCard("UPDATE PLAYLIST")
        composeRule.waitForText("Favourites 1  •  Viewing History 1")
        assertNotEquals(0L, lastPlaylistUpdateMs(prefs, id))
        composeRule.onNodeWithText("Last playlist update: Never").assertDoesNotExist()

        clickOnStubCard("CLEAR FAVOURITES")
        // The first press only asks for confirmation; nothing is cleared until CONFIRM CLEAR LIST
        // is clicked.
        assertEquals(1, loadFavouriteIds(prefs, id, FAVOURITE_KIND_LIVE).size)
        click("CONFIRM CLEAR LIST")
        assertTrue(loadFavouriteIds(prefs, id, FAVOURITE_KIND_LIVE).isEmpty())
        clickOnStubCard("CLEAR VIEWING HISTORY")
        click("CONFIRM CLEAR LIST")
        assertTrue(loadRecentItems(prefs, id).isEmpty())
        composeRule.onAllNodesWithText("Favourites 0  •  Viewing History 0").assertCountEquals(2)

        clickOnStubCard("DELETE PROVIDER")
        // Both profiles still exist after the first press, before the deletion is confirmed.
        assertEquals(2, loadProviderProfiles(prefs).size)
        click("CONFIRM DELETION")
        assertEquals(listOf(BUILT_IN_DEMO_PROVIDER_ID), loadProviderProfiles(prefs).map { it.id })
        // Deleting the active stub leaves the demo as the active provider.
        assertEquals(BUILT_IN_DEMO_PROVIDER_ID, activeProviderId(prefs))
    }

    @Test
    fun licenceStandInRefusesAndThePurchaseStaysUnpaid() {
        openAccountWithDemoAndStub()
        // The device check on opening has been refused already; REFRESH LICENCE asks again.
        composeRule.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        // Matches a substring because the refusal appears inside a longer status text.
        composeRule.waitForText("refused by the stand-in", substring = true)
        click("REFRESH LICENCE")
        waitForToast { it.contains("refused by the stand-in") }
        composeRule.onNodeWithText("LICENCE: Licence not confirmed").assertExists()

        click("BUY LICENCE")
        // Requiring at least two toasts makes sure the purchase toast is checked, not the earlier
        // refresh toast.
        waitForToast { ShadowToast.shownToastCount() >= 2 && it.contains("licence service refused the request (HTTP 403)") }
        val cached = readPublicCachedAccessState(composeRule.prefs())
        // Neither access nor activation may be cached after the refused purchase.
        assertFalse(cached.hasAccess || cached.activated)
        composeRule.onNodeWithText("LICENCE: Licence not confirmed").assertExists()
    }
}
