/*
 * Starts VLC playback under the command mutex. It logs a diagnostics event, calls
 * ActivePlaybackRegistry.stopOthers for this owner, and then plays only if resources are not yet
 * closed.
 */
package com.sollenex.app

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun playVlcPlayer(
    mutex: Mutex,
    playerId: String,
    contentTypeLabel: String,
    streamId: String,
    playbackOwner: Any,
    closeLock: Any,
    resourcesClosed: AtomicBoolean,
    player: MediaPlayer
) {
    mutex.withLock {
        PlaybackDiagnostics.event(
            "vlc_play_requested",
            "PLAYER",
            "VLC",
            playerId,
            contentTypeLabel.lowercase(),
            streamId
        )
        ActivePlaybackRegistry.stopOthers(playbackOwner)
        // The closed check and play() both run inside closeLock, so other code holding that lock
        // cannot run between them.
        synchronized(closeLock) {
            if (!resourcesClosed.get()) {
                player.play()
            }
        }
    }
}
