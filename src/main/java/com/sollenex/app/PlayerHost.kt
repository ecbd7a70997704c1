package com.sollenex.app

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The player that SolleNexApp's one play path opens for a PendingVodPlayback. This is the one place
 * where a player is chosen: the portrait player on a phone held upright (rememberMobilePortrait()),
 * the Exo player when playback.playerMode == PLAYER_MODE_EXO, otherwise the full-screen VLC player.
 * Back and EXIT leave through onExit. A live channel steps through the list it was played from
 * (onPlayChannel, the play path), LAST plays the channel before it, GUIDE shows its programmes.
 */
@Composable
fun PlayerHost(
    prefs: SharedPreferences,
    playback: PendingVodPlayback,
    onExit: () -> Unit,
    onMainMenu: () -> Unit = onExit,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit = { _, _ -> },
    onPlayChannel: (IptvChannel, List<IptvChannel>) -> Unit = { _, _ -> },
    onLastChannel: (() -> Unit)? = null,
    favourites: Map<String, Set<String>> = emptyMap(),
    onToggleFavourite: (String, String) -> Unit = { _, _ -> }
) {
    val channel = playback.channel?.takeIf { playback.contentTypeLabel == "LIVE" }
    val channels = playback.channels
    val index = channels.indexOf(channel)
    val onChannelStep: ((Int) -> Unit)? = if (index < 0) null else { step -> onPlayChannel(channels[(index + step).mod(channels.size)], channels) }
    val lastChannel = onLastChannel?.takeIf { channel != null }
    // A new playback (another channel, an episode chosen in the portrait list) starts a fresh player.
    key(playback) {
        when {
            rememberMobilePortrait() -> PortraitPlayerScreen(prefs, playback, onExit, onMainMenu, onPlay, favourites, onToggleFavourite)
            playback.playerMode == PLAYER_MODE_EXO -> ExoPlayerScreen(prefs, playback, onExit, onChannelStep = onChannelStep, onLastChannel = lastChannel)
            else -> Box(Modifier.fillMaxSize()) {
                var guideOpen by remember { mutableStateOf(false) }
                VlcPlayerScreen(prefs, playback, onExit, onChannelStep = onChannelStep, onLastChannel = lastChannel, onGuide = channel?.let { { guideOpen = true } })
                if (guideOpen && channel != null) PlayerEpgOverlay(channel, onClose = { guideOpen = false }, Modifier.align(Alignment.TopEnd).fillMaxHeight(0.75f).width(360.dp))
            }
        }
    }
}

// Where a movie or episode was left, per provider and stream, so a later play can offer to resume.
private fun resumePositionKey(prefs: SharedPreferences, url: String) = "resume_position_${activeProviderId(prefs).orEmpty()}_$url"

fun savedResumePositionMs(prefs: SharedPreferences, url: String): Long = prefs.getLong(resumePositionKey(prefs, url), 0L)

internal fun saveResumePosition(prefs: SharedPreferences, url: String, positionMs: Long) =
    prefs.edit().putLong(resumePositionKey(prefs, url), positionMs).apply()

internal fun clearResumePosition(prefs: SharedPreferences, url: String) = prefs.edit().remove(resumePositionKey(prefs, url)).apply()
