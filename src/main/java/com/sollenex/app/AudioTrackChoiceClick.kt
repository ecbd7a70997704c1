/*
 * Binds one audio track choice to a plain click callback. Invoking it hands the track, the
 * coroutine scope, the player command mutex and every related state holder to chooseAudioTrack.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

class AudioTrackChoiceClick(
    private val scope: CoroutineScope,
    private val isAudioTrackChanging: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val audioTrackNotice: MutableState<String>,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val selectedAudioTrackId: MutableState<Int>,
    private val selectedAudioTrackName: MutableState<String>,
    private val detectedAudioInfo: MutableState<String>,
    private val audioTracks: MutableState<List<VlcAudioChoice>>,
    private val track: VlcAudioChoice
) : () -> Unit {
    /**
     * invoke is not a suspend function, so the stored scope is the only coroutine context that
     * chooseAudioTrack receives. A second click passes the same track and the same state holders
     * again.
     */
    override fun invoke() {
        chooseAudioTrack(
            scope = scope,
            isAudioTrackChanging = isAudioTrackChanging,
            showControls = showControls,
            audioTrackNotice = audioTrackNotice,
            playerCommandMutex = playerCommandMutex,
            vlcPlayer = vlcPlayer,
            selectedAudioTrackId = selectedAudioTrackId,
            selectedAudioTrackName = selectedAudioTrackName,
            detectedAudioInfo = detectedAudioInfo,
            audioTracks = audioTracks,
            track = track
        )
    }
}
