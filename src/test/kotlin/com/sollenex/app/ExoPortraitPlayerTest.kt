/*
 * Exercises two playback front ends: the 1080p player setting, which plays through a Media3
 * PlayerView, and the portrait player of the phone layout, whose full-screen menus drive a VLC
 * MediaPlayer. Each test adds the stub provider and navigates by clicking labels. It then checks
 * the visible text and the player objects: the PlayerView is found by walking the window's view
 * tree, and VLC state is read from MediaPlayer.latest. The landscape tests pick the 1080p player
 * in Settings first, while the portrait tests leave the player setting untouched.
 */
package com.sollenex.app

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.ui.PlayerView
import com.sollenex.stubs.provider.ProviderStubServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.videolan.libvlc.MediaPlayer

@RunWith(RobolectricTestRunner::class)
class ExoPortraitPlayerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * Substring match, so a label that carries extra text around it still counts as shown.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Depth-first search that returns the first PlayerView in the view tree, or null when none is
     * attached.
     */
    private fun playerView(view: View): PlayerView? =
        view as? PlayerView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { playerView(group.getChildAt(it)) } }

    private fun choose1080pPlayer() {
        rule.addStubProvider(stub)
        click("SETTINGS & CUSTOMISATION")
        click("1080p Player")
        // Back is sent through the activity's OnBackPressedDispatcher on the UI thread; waiting
        // for MOVIES confirms that the home menu is showing again.
        rule.activity.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("MOVIES")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun watchNowPlaysInTheExoPlayerWithSubtitlesAndItsTrackMenus() {
        choose1080pPlayer()
        click("MOVIES")
        rule.waitForText("The Paper Harbour")
        click("The Paper Harbour")
        rule.waitForText("A dock worker uncovers a smuggling ring made of origami.")
        click("WATCH NOW")
        rule.waitForText("SUBTITLES")
        // Read on the UI thread, where the Media3 player is accessed; each !! fails the test if
        // the view, player or media item is absent.
        val item = rule.runOnUiThread { playerView(rule.activity.window.decorView)!!.player!!.currentMediaItem!! }
        assertEquals("${stub.baseUrl()}/movie/stubuser/stubpass/201.mp4", item.localConfiguration!!.uri.toString())
        // The subtitles are side-loaded configurations on the media item, compared in order:
        // English before French.
        assertEquals(listOf("English", "French"), item.localConfiguration!!.subtitleConfigurations.map { it.label })

        click("SUBTITLES")
        rule.waitUntil(5_000) { shown("OFF") }
        click("Exit")
        // The AUDIO button is matched without SUBTITLES in its text so that the combined label is
        // not taken; once the audio menu shows DEFAULT, the subtitle menu's OFF must be gone.
        rule.onNode(hasText("AUDIO", substring = true) and !hasText("SUBTITLES")).performClick()
        rule.waitForText("DEFAULT")
        assertTrue(!shown("OFF"))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun anOfflineChannelShowsStreamOffline() {
        choose1080pPlayer()
        click("TV CHANNELS")
        click("Stub Sports Extra")
        // Each poll advances the main looper 100 ms, so delayed main-thread work can run and reach
        // the offline message.
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shown("Stream currently offline") }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun aMovieOpensThePortraitPlayerWithItsTitleAndControls() {
        rule.addStubProvider(stub)
        click("MOVIES")
        rule.waitForText("The Paper Harbour")
        click("The Paper Harbour")
        rule.waitForText("A dock worker uncovers a smuggling ring made of origami.")
        click("WATCH NOW")
        rule.waitForText("RW")
        // The label is passed as the assertion message, so a failure names the text that is
        // missing.
        listOf("The Paper Harbour", "FF").forEach { assertTrue(it, shown(it)) }
        // The details the portrait player loads from the provider.
        rule.waitForText("A dock worker uncovers a smuggling ring made of origami.")
        rule.waitForText("PAUSE")

        // SUBTITLES: the full-screen VLC player's menu with the provider's files; French is applied.
        click("SUBTITLES")
        rule.waitForText("French")
        assertTrue(shown("English"))
        click("French")
        // The French file must be the only slave attached to the newest VLC player.
        rule.waitUntil(5_000) { MediaPlayer.latest!!.slaves == listOf("${stub.baseUrl()}/subtitles/201_fr.srt") }
        rule.waitForText("SUBTITLES ON")
        click("SAVE")
        rule.waitForText("SAVED")
        // The remote's play/pause key pauses playback; the label turns to PLAY and the VLC player
        // reports that it is not playing.
        rule.pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        rule.waitForText("PLAY")
        assertTrue(!MediaPlayer.latest!!.isPlaying)

        // Back to the details, the movies and home; FAVOURITES lists the saved movie.
        repeat(3) { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
        click("FAVOURITES")
        rule.waitForText("The Paper Harbour")
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun aChannelPlaysUprightInTheLiveTvState() {
        rule.addStubProvider(stub)
        click("TV CHANNELS")
        // The first WATCH button plays the first listed channel, whose name the next check
        // expects.
        rule.onAllNodesWithText("WATCH")[0].performClick()
        rule.waitForText("LIVE TV")
        listOf("Stub News 24", "News", "Live channel playback").forEach { assertTrue(it, shown(it)) }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun portraitPlayerShowsTheSeriesAndPlaysAnEpisodeFromItsList() {
        rule.addStubProvider(stub)
        click("SERIES")
        rule.waitForText("Harbour Lights")
        click("Harbour Lights")
        rule.waitForText("The Lighthouse Key", substring = true)
        // Several nodes contain the episode title, so the first one is clicked.
        rule.onAllNodes(hasText("The Lighthouse Key", substring = true))[0].performClick()
        rule.waitForText("Season 1 - Episode 1 - The Lighthouse Key")
        assertTrue(shown("PAUSE") || shown("PLAY"))
        rule.waitForText("Low Tide", substring = true)
        rule.onAllNodes(hasText("Low Tide", substring = true)).onFirst().performClick()
        rule.waitForText("Season 1 - Episode 2 - Low Tide")
        val providerId = activeProviderId(rule.prefs())!!
        // Opening the second episode from the list makes it the newest recent item, with stream id
        // 3012.
        assertEquals("3012", loadRecentItems(rule.prefs(), providerId).first().streamId)
        // Back returns to the series' details, where the first episode was started.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // RW belongs to the player controls, so its absence shows that the player has closed.
        rule.waitUntil { !shown("RW") }
        rule.waitForText("Season 1")
    }
}
