/*
 * Starts VLC playback while holding the player command mutex: it logs a play-request diagnostic
 * event first, then calls play only if the player's resources are not closed.
 */
package com.sollenex.app

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun startVlcPlayback(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    vlcResourcesClosed: AtomicBoolean,
    vlcCloseLock: Any,
    vlcStreamId: String,
    vlcPlayerId: String,
    contentTypeLabel: String
) {
    playerCommandMutex.withLock {
        PlaybackDiagnostics.event(
            event = "vlc_play_requested",
            screen = "PLAYER",
            playerType = "VLC",
            playerId = vlcPlayerId,
            streamType = contentTypeLabel.lowercase(Locale.ROOT),
            streamId = vlcStreamId
        )
        // Reading the closed flag inside vlcCloseLock keeps the check and play() atomic against
        // any block synchronized on the same lock.
        synchronized(vlcCloseLock) {
            if (!vlcResourcesClosed.get()) {
                vlcPlayer.play()
            }
        }
    }
}
