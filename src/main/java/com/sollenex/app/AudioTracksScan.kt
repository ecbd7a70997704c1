/*
 * Wraps an audio track scan in a suspending callable object. The player, its command mutex and the
 * audio-related UI states are captured once, so callers only have to invoke it.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

internal class AudioTracksScan(
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val detectedAudioInfo: MutableState<String>,
    private val audioTracks: MutableState<List<VlcAudioChoice>>,
    private val selectedAudioTrackId: MutableState<Int>,
    private val selectedAudioTrackName: MutableState<String>,
    private val audioTrackNotice: MutableState<String>,
) {
    suspend operator fun invoke() {
        // Forwards every captured value unchanged to scanAudioTracks with a fixed false as the
        // last argument, which callers cannot change.
        scanAudioTracks(playerCommandMutex, vlcPlayer, detectedAudioInfo, audioTracks, selectedAudioTrackId, selectedAudioTrackName, audioTrackNotice, false)
    }
}
