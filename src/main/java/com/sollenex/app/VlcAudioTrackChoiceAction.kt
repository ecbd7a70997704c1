/*
 * Packages one audio track together with the scope, mutex, player and state holders needed to
 * switch to it, as a no-argument function object. Calling it forwards every captured value to
 * chooseAudioTrack, so it fits wherever a () -> Unit callback is expected.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

/**
 * Each instance is bound to a single track; the other fields are shared state holders that are
 * passed on as they are.
 */
internal class VlcAudioTrackChoiceAction(
    private val track: VlcAudioChoice,
    private val scope: CoroutineScope,
    private val isAudioTrackChanging: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val showAudioTrackMenu: MutableState<Boolean>,
    private val audioTrackNotice: MutableState<String>,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val selectedAudioTrackId: MutableState<Int>,
    private val selectedAudioTrackName: MutableState<String>,
    private val detectedAudioInfo: MutableState<String>,
    private val audioTracks: MutableState<List<VlcAudioChoice>>
) : () -> Unit {
    /**
     * Not a suspend function, so chooseAudioTrack is called directly here and gets the captured
     * scope for any asynchronous work.
     */
    override fun invoke() {
            chooseAudioTrack(
                scope = scope,
                isAudioTrackChanging = isAudioTrackChanging,
                showControls = showControls,
                showAudioTrackMenu = showAudioTrackMenu,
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
