/*
 * Drives the playback lifecycle from ExoPlayer callbacks: it mirrors the playing flag into state,
 * reports the end of VOD playback once, and restarts live streams that end. Live recovery is
 * guarded by liveEndRecoveryInProgress, which is set on entering ENDED and cleared when the player
 * becomes READY or a restart throws. Repeated ENDED callbacks therefore start at most one restart
 * at a time. exoSessionReleased is read after the pause so that a released player is not touched.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PlayerScreenListener(
    private val playerIsPlaying: MutableState<Boolean>,
    private val simpleBackOnly: Boolean,
    private val onPlaybackEnded: () -> Unit,
    private val player: ExoPlayer,
    private val streamUrl: String,
    private val scope: CoroutineScope,
    private val liveEndRecoveryInProgress: MutableState<Boolean>,
    private val playbackCompletionHandled: MutableState<Boolean>,
    private val liveEndRecoveryCount: MutableState<Int>,
    private val exoSessionReleased: AtomicBoolean
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        playerIsPlaying.value = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                if (!simpleBackOnly) {
                    liveEndRecoveryInProgress.value = false
                }
            }

            Player.STATE_ENDED -> {
                if (simpleBackOnly) {
                    // playbackCompletionHandled makes onPlaybackEnded fire only once until the
                    // flag is reset, and nothing here resets it.
                    if (!playbackCompletionHandled.value) {
                        playbackCompletionHandled.value = true
                        onPlaybackEnded()
                    }
                } else if (!liveEndRecoveryInProgress.value) {
                    // A live stream that ended is restarted from its default position after a short pause.
                    liveEndRecoveryInProgress.value = true
                    // Counts every recovery attempt and is never reset here; for example, the
                    // third ended live stream logs attempt=3.
                    liveEndRecoveryCount.value += 1
                    PlaybackDiagnostics.event(
                        "live_stream_end_recovery",
                        screen = "PLAYER",
                        playerType = "ExoPlayer",
                        playerId = PlaybackDiagnostics.objectKey(player),
                        streamType = "live",
                        streamId = PlaybackDiagnostics.streamKey(streamUrl),
                        details = "attempt=${liveEndRecoveryCount.value}"
                    )
                    scope.launch {
                        delay(750)
                        // The 750 ms pause can outlast the player session, so the released flag is
                        // checked after the pause rather than before it.
                        if (exoSessionReleased.get()) return@launch
                        try {
                            // Seeking to the default position, preparing again and setting
                            // playWhenReady restarts the stream, and the later READY state clears
                            // the in-progress flag.
                            player.seekToDefaultPosition()
                            player.prepare()
                            player.playWhenReady = true
                        } catch (error: Exception) {
                            PlaybackDiagnostics.error(
                                "live_stream_end_recovery_failed",
                                error,
                                screen = "PLAYER",
                                playerType = "ExoPlayer",
                                playerId = PlaybackDiagnostics.objectKey(player),
                                streamType = "live",
                                streamId = PlaybackDiagnostics.streamKey(streamUrl)
                            )
                            // Clearing the flag lets the next ENDED callback try again; on success
                            // the flag stays set until READY.
                            liveEndRecoveryInProgress.value = false
                        }
                    }
                }
            }
        }
    }
}
