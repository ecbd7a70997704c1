/*
 * Plays a provider stub's movie through PlayerHost, the app's full-screen VLC path, and checks
 * what the app set on MediaPlayer.latest: the selected tracks, subtitle slaves, audio delay,
 * aspect, resume position and release. Each test starts a provider stub server, sets the content,
 * and waits in playing() until the player runs with audio tracks. It then drives the on-screen
 * menus by their label text. Every wait idles the main looper, because the player reads its media
 * on a worker thread and posts its events there.
 */
package com.sollenex.app

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.sollenex.stubs.provider.ProviderStubServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.videolan.libvlc.MediaPlayer

// The full-screen VLC player as SolleNexApp's play path opens it (PlayerHost) for a stub movie;
// what it sets on libVLC is read from the stand-in (stubs/libvlc).
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class VlcPlayerTest {
    /**
     * This is not a rule on its own; the chain below applies it, so the activity is registered
     * first.
     */
    val rule = createComposeRule()

    // createComposeRule hosts the content in a plain ComponentActivity, which the app's manifest lacks.
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule { base, _ ->
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        // The statement is returned unwrapped. The registration runs while the chain is applied,
        // before the compose rule's statement launches the activity.
        base
    }.around(rule)
    private lateinit var stub: ProviderStubServer
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE)
    /**
     * These are getters because stub is only assigned in start(). frenchUrl is also the string the
     * French subtitle becomes as a player slave.
     */
    private val movieUrl get() = "${stub.baseUrl()}/movie/${stub.username()}/${stub.password()}/201.mp4"
    private val frenchUrl get() = "${stub.baseUrl()}/subtitles/201_fr.srt"

    @Before
    fun start() {
        stub = ProviderStubServer.start(0)
    }

    @After
    fun stop() = stub.stop()

    private fun movie(resumeMs: Long = 0L) = PendingVodPlayback(
        url = movieUrl, title = "The Paper Harbour", contentTypeLabel = "MOVIE", playerMode = PLAYER_MODE_VLC,
        resumePositionMs = resumeMs,
        subtitleSources = listOf(MovieSubtitleSource("English", "${stub.baseUrl()}/subtitles/201_en.srt", "en"), MovieSubtitleSource("French", frenchUrl, "fr"))
    )

    // Background work reaches the main looper only while the test idles it, so every wait idles.
    private fun until(timeoutMs: Long, condition: () -> Boolean) = rule.waitUntil(timeoutMs) { rule.waitForIdle(); condition() }

    private fun playing(): MediaPlayer {
        // Audio tracks exist only once the media's declaration has been read, so this also waits
        // for the opening to finish.
        until(20_000) { MediaPlayer.latest?.let { it.isPlaying && it.audioTracksCount > 0 } == true }
        // Lets the Playing and ESAdded events already posted to the main looper reach the app
        // before any menu is clicked.
        rule.waitForIdle()
        return MediaPlayer.latest!!
    }

    private fun click(text: String) {
        // Waits up to 5 s for the label to appear; onNodeWithText then fails unless exactly one
        // node shows that text.
        until(5_000) { rule.onAllNodesWithTextCount(text) > 0 }
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size

    @Test
    fun audioMenuSelectsATrackAndSubtitleMenuAppliesEmbeddedProviderAndOff() {
        rule.setContent { PlayerHost(prefs, movie(), onExit = {}) }
        val player = playing()

        click("AUDIO")
        rule.onNodeWithText("✓ Track 1 - [English]").assertExists()
        click("Track 2 - [Commentary]")
        // The expected selection is looked up by name and compared by id, since the player hands
        // out its ids.
        until(5_000) { player.audioTrack == player.audioTracks.first { it.name.contains("Commentary") }.id }
        click("AUDIO")
        rule.onNodeWithText("✓ Track 2 - [Commentary]").assertExists()

        click("SUBTITLES")
        rule.onNodeWithText("English").assertExists()
        click("Track 1 - [English (CC)]")
        until(5_000) { player.spuTrack == player.spuTracks.first { it.name.contains("English (CC)") }.id }
        click("SUBTITLES")
        click("French")
        // Choosing a provider subtitle adds its URL as a player slave; the new track goes last and
        // is selected, which the next line checks.
        until(5_000) { player.slaves == listOf(frenchUrl) }
        assertEquals(player.spuTracks.last().id, player.spuTrack)
        click("SUBTITLES")
        click("OFF")
        // OFF selects -1, the Disable entry.
        until(5_000) { player.spuTrack == -1 }
    }

    @Test
    fun audioDelayStepsBy50MsAndResetsAndTheAspectIsKeptForTheNextStart() {
        var restarts by mutableIntStateOf(0)
        // Incrementing restarts makes key dispose this PlayerHost and compose a new one, which
        // creates a new player.
        rule.setContent { key(restarts) { PlayerHost(prefs, movie(), onExit = {}) } }
        val player = playing()

        click("AUDIO SYNC")
        click("AUDIO LATER +50 ms")
        click("AUDIO LATER +50 ms")
        // Delays are in microseconds: two +50 ms steps give 100 ms, that is 100_000 µs, and one
        // -50 ms step then leaves 50_000.
        until(5_000) { player.audioDelay == 100_000L }
        click("AUDIO EARLIER -50 ms")
        until(5_000) { player.audioDelay == 50_000L }
        rule.onNodeWithText("Audio delay: 50 ms").assertExists()
        click("RESET TO 0")
        until(5_000) { player.audioDelay == 0L }

        click("FIT SCREEN")
        click("16:9")
        until(5_000) { player.aspectRatio == "16:9" }
        // The aspect is stored in prefs as 16_9, while the player is given 16:9.
        assertEquals("16_9", prefs.getString(PLAYBACK_ASPECT_MODE_KEY, null))

        restarts++
        until(20_000) { MediaPlayer.latest !== player && MediaPlayer.latest!!.isPlaying }
        // The new player gets 16:9 back from prefs, and the old player has been released.
        until(5_000) { MediaPlayer.latest!!.aspectRatio == "16:9" }
        assertTrue(player.isReleased)
    }

    @Test
    fun aResumePositionIsAppliedAndLeavingStopsReleasesUnregistersAndSavesProgress() {
        var open by mutableIntStateOf(1)
        // onExit clears open, which removes PlayerHost from the composition.
        rule.setContent { if (open == 1) PlayerHost(prefs, movie(resumeMs = 600_000L), onExit = { open = 0 }) }
        val player = playing()
        assertTrue(ActivePlaybackRegistry.hasActive())

        click("RESUME")
        // RESUME seeks to the resume position of 600_000 ms, so the player's clock reaches at
        // least that.
        until(5_000) { player.time >= 600_000L }
        // A seek before the length is known fails and leaves the clock where it was.
        assertTrue(runBlocking { seekPlayer(Mutex(), player, 30_000L, mutableStateOf(0L)) }.isFailure)
        assertTrue(player.time < player.length)
        click("EXIT")
        assertEquals(0, open)
        assertFalse(player.isPlaying)
        assertTrue(player.isReleased)
        assertFalse(ActivePlaybackRegistry.hasActive())
        // On leaving, the app saved the position reached, at least the resumed 600_000 ms, under
        // the movie URL.
        assertTrue(savedResumePositionMs(prefs, movieUrl) >= 600_000L)
    }
}
