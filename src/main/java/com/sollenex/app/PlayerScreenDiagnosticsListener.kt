/*
 * Mirrors ExoPlayer events into screen state and diagnostics. Track changes update the detected
 * audio label, and state and playing changes are logged as events. Errors are logged too, and an
 * HTTP 403 failure also marks the stream offline. Every record carries the player key, the stream
 * key and a vod or live type taken from simpleBackOnly.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenDiagnosticsListener(
    private val detectedAudioInfo: MutableState<String>,
    private val player: ExoPlayer,
    private val simpleBackOnly: Boolean,
    private val streamUrl: String,
    private val streamOffline: MutableState<Boolean>
) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        // Recomputes the label from the new tracks on each change, so the shown value follows the
        // latest track set.
        detectedAudioInfo.value = currentExoAudioLabel(tracks)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Known states become readable names, and any other value is logged as its raw number; for
        // example, 7 is logged as "7".
        val stateName = when (playbackState) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_READY -> "READY"
            Player.STATE_ENDED -> "ENDED"
            else -> playbackState.toString()
        }
        PlaybackDiagnostics.event(
            "playback_state",
            screen = "PLAYER",
            playerType = "ExoPlayer",
            playerId = PlaybackDiagnostics.objectKey(player),
            streamType = if (simpleBackOnly) "vod" else "live",
            streamId = PlaybackDiagnostics.streamKey(streamUrl),
            details = stateName
        )
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        PlaybackDiagnostics.event(
            "is_playing_changed",
            screen = "PLAYER",
            playerType = "ExoPlayer",
            playerId = PlaybackDiagnostics.objectKey(player),
            streamType = if (simpleBackOnly) "vod" else "live",
            streamId = PlaybackDiagnostics.streamKey(streamUrl),
            details = "playing=${isPlaying}"
        )
    }

    override fun onPlayerError(error: PlaybackException) {
        // Only a 403 sets the offline flag, and nothing here clears it; the error is logged in
        // either case.
        if (error.isHttp403PlaybackError()) streamOffline.value = true
        PlaybackDiagnostics.error(
            "player_error",
            error,
            screen = "PLAYER",
            playerType = "ExoPlayer",
            playerId = PlaybackDiagnostics.objectKey(player),
            streamType = if (simpleBackOnly) "vod" else "live",
            streamId = PlaybackDiagnostics.streamKey(streamUrl)
        )
    }
}
