/*
 * Walks through the first-run screens of MainActivity: adding a provider by portal URL, username
 * and password, adding an M3U playlist, the QR setup path and the built-in demo. Most paths end by
 * reading the saved ProviderProfile list from the SOLLENEX_PREFS preferences, so a failed load is
 * checked to have saved nothing and a successful one to have saved just the entry made. Home
 * counts are read as on-screen text once the load finishes.
 */
package com.sollenex.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.sollenex.stubs.licence.LicenceStubServer
import com.sollenex.stubs.provider.ProviderStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ProviderOnboardingTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    /**
     * A field is found by its label text together with a set-text action, so the label passed in
     * must match the label the field shows.
     */
    private fun type(label: String, value: String) =
        composeRule.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)

    /**
     * This reads the same SOLLENEX_PREFS file in private mode, so the check sees exactly what the
     * app saved.
     */
    private fun savedProviders() = loadProviderProfiles(
        composeRule.activity.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE)
    )

    private fun addXtreamProvider(password: String) {
        composeRule.onNodeWithText("ADD PROVIDER MANUALLY").performClick()
        type("Portal URL", stub.baseUrl())
        type("Username", stub.username())
        type("Password", password)
        composeRule.onNodeWithText("SAVE & LOAD PROVIDER").performClick()
    }

    private fun addM3uProvider(playlistUrl: String) {
        composeRule.onNodeWithText("ADD PROVIDER MANUALLY").performClick()
        composeRule.onNodeWithText("M3U PLAYLIST").performClick()
        type("Playlist URL", playlistUrl)
        composeRule.onNodeWithText("SAVE & LOAD PROVIDER").performClick()
    }

    @Test
    fun xtreamProviderLoadsItsPlaylistAndHomeShowsTheCounts() {
        addXtreamProvider(stub.password())
        // The 5 and 4 loaded match the movie and series totals that the cache tests find for the
        // same stub data.
        composeRule.waitForText("7 available")
        composeRule.onNodeWithText("5 loaded").assertExists()
        composeRule.onNodeWithText("4 loaded").assertExists()
        composeRule.onNodeWithText("2 channels").assertExists()
        composeRule.onNodeWithText("1 provider").assertExists()
        // The saved profile keeps the portal URL exactly as typed.
        assertEquals(listOf(stub.baseUrl()), savedProviders().map { it.portalUrl })
    }

    @Test
    fun wrongPasswordShowsTheErrorAndSavesNothing() {
        addXtreamProvider("not-the-password")
        // A rejected login must stop at the error message with no profile written.
        composeRule.waitForText("Wrong username or password.")
        assertEquals(emptyList<ProviderProfile>(), savedProviders())
    }

    @Test
    fun m3uPlaylistLoadsChannelsWithTheirGroups() {
        addM3uProvider("${stub.baseUrl()}/playlist.m3u")
        composeRule.waitForText("7 available")
        val channels = loadCachedChannels(composeRule.activity, savedProviders().single().id)
        // The groups come back in playlist order, with the last channel keeping an empty group.
        assertEquals(listOf("News", "News", "Sports", "Sports", "Kids", "Kids", ""), channels.map { it.group })
        // Its catchup attributes promise an archive the app can't play.
        assertEquals(0, channels.count { it.hasCatchUp })
    }

    @Test
    fun emptyPlaylistIsRefused() {
        addM3uProvider("${stub.baseUrl()}/empty.m3u")
        // An empty playlist is refused at load time, so no provider is saved for it.
        composeRule.waitForText("The playlist is empty.")
        assertEquals(emptyList<ProviderProfile>(), savedProviders())
    }

    @Test
    fun qrSetupShowsTheRefusalAndCancelReturns() {
        val licence = LicenceStubServer.start(0)
        // commit writes the service address synchronously before the QR button is pressed, so the
        // setup request goes to the licence stub.
        composeRule.activity.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE).edit()
            .putString(PUBLIC_API_BASE_URL_KEY, licence.baseUrl()).commit()
        composeRule.onNodeWithText("ADD PROVIDER BY QR CODE").performClick()
        // The refusal message carries both the HTTP status and the reason text sent by the server.
        composeRule.waitForText("The setup service refused the request (HTTP 403): refused by the stand-in")
        composeRule.onNodeWithText("CANCEL").performClick()
        composeRule.onNodeWithText("WELCOME TO MY STREAMS PLAYER").assertExists()
        licence.stop()
    }

    @Test
    fun exploreDemoLoadsTheBuiltInSampleContent() {
        composeRule.onNodeWithText("EXPLORE THE DEMO").performClick()
        // The demo loads without any server, and its provider is the one saved profile.
        composeRule.waitForText("4 available")
        composeRule.onNodeWithText("2 loaded").assertExists()
        composeRule.onNodeWithText("1 loaded").assertExists()
        assertEquals(true, savedProviders().single().isBuiltInDemoProvider())
    }
}
