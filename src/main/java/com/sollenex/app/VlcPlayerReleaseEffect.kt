/*
 * When disposed, saves the VLC player's position, length, play state and portrait mode into
 * VlcRotationHandoff under streamUrl. It then closes the VLC session through
 * closeVlcSessionCompletely, passing the shared lock and closed flag. The handoff is recorded
 * before the close call.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.ranges.coerceAtLeast

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

internal class VlcPlayerReleaseEffect(
    private val scope: DisposableEffectScope,
    private val streamUrl: String,
    private val player: MediaPlayer,
    private val currentMobilePortraitPlayer: State<String?>,
    private val currentTime: MutableState<Long>,
    private val duration: MutableState<Long>,
    private val vlcCloseLock: Any,
    private val vlcResourcesClosed: AtomicBoolean,
    private val vlcPlayerId: String,
    private val contentTypeLabel: String,
    private val vlcStreamId: String,
    private val libVlc: LibVLC
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching keeps a failed state read from skipping the close below.
        runCatching {
            VlcRotationHandoff.update(
                streamUrl = streamUrl,
                portrait = currentMobilePortraitPlayer.value != null,
                positionMs = player.time.coerceAtLeast(currentTime.value),
                durationMs = player.length.coerceAtLeast(duration.value),
                wasPlaying = player.isPlaying
            )
        }

        closeVlcSessionCompletely(
            vlcCloseLock = vlcCloseLock,
            vlcResourcesClosed = vlcResourcesClosed,
            vlcPlayerId = vlcPlayerId,
            contentTypeLabel = contentTypeLabel,
            vlcStreamId = vlcStreamId,
            vlcPlayer = player,
            libVlc = libVlc
        )
    }
}
