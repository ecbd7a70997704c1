/*
 * Sets a rescanning notice for the user, then suspends in scanAudioTracks, passing through the
 * same player, mutex and state holders unchanged.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

private suspend fun rescanAudioTracks(
    audioTrackNotice: MutableState<String>,
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    detectedAudioInfo: MutableState<String>,
    audioTracks: MutableState<List<VlcAudioChoice>>,
    selectedAudioTrackId: MutableState<Int>,
    selectedAudioTrackName: MutableState<String>
) {
    // Set before the suspending scan, so this text shows for the whole scan unless the scan
    // replaces it.
    audioTrackNotice.value = "Rescanning audio tracks…"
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
