package com.sollenex.app

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

/**
 * The player that SolleNexApp's one play path opens for a PendingVodPlayback. This is the one place
 * where a player is chosen: the portrait player on a phone held upright (rememberMobilePortrait()),
 * the Exo player when playback.playerMode == PLAYER_MODE_EXO, otherwise the full-screen VLC player.
 * Back and EXIT leave through onExit.
 */
@Composable
fun PlayerHost(
    prefs: SharedPreferences,
    playback: PendingVodPlayback,
    onExit: () -> Unit,
    onMainMenu: () -> Unit = onExit,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit = { _, _ -> }
) {
    when {
        // Live channels keep their full-screen players on a phone held upright. An episode chosen in
        // the portrait list starts a fresh player.
        rememberMobilePortrait() && playback.contentTypeLabel != "LIVE" -> key(playback) { PortraitPlayerScreen(prefs, playback, onExit, onMainMenu, onPlay) }
        playback.playerMode == PLAYER_MODE_EXO -> ExoPlayerScreen(prefs, playback, onExit)
        else -> VlcPlayerScreen(prefs, playback, onExit)
    }
}

// Where a movie or episode was left, per provider and stream, so a later play can offer to resume.
private fun resumePositionKey(prefs: SharedPreferences, url: String) = "resume_position_${activeProviderId(prefs).orEmpty()}_$url"

fun savedResumePositionMs(prefs: SharedPreferences, url: String): Long = prefs.getLong(resumePositionKey(prefs, url), 0L)

internal fun saveResumePosition(prefs: SharedPreferences, url: String, positionMs: Long) =
    prefs.edit().putLong(resumePositionKey(prefs, url), positionMs).apply()

internal fun clearResumePosition(prefs: SharedPreferences, url: String) = prefs.edit().remove(resumePositionKey(prefs, url)).apply()
