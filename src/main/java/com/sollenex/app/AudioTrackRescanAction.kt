/*
 * Rescans the player's audio tracks. It first sets the notice text to a rescanning message, then
 * calls scanAudioTracks with the player, the command mutex and the state holders for tracks,
 * selection, detected info and the notice.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

class AudioTrackRescanAction(
    private val audioTrackNotice: MutableState<String>,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val detectedAudioInfo: MutableState<String>,
    private val audioTracks: MutableState<List<VlcAudioChoice>>,
    private val selectedAudioTrackId: MutableState<Int>,
    private val selectedAudioTrackName: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The notice is set before the scan starts, and scanAudioTracks gets the same notice
        // state, so any text it writes replaces this one.
        setAudioTrackNotice(audioTrackNotice, "Rescanning audio tracks…")
        scanAudioTracks(
            playerCommandMutex = playerCommandMutex,
            vlcPlayer = vlcPlayer,
            detectedAudioInfo = detectedAudioInfo,
            audioTracks = audioTracks,
            selectedAudioTrackId = selectedAudioTrackId,
            selectedAudioTrackName = selectedAudioTrackName,
            audioTrackNotice = audioTrackNotice
        )
    }
}
