/*
 * Shared singleton of playback flags: volatile fields stay visible across threads, while
 * Compose-backed properties recompose their readers when they change.
 */
package com.sollenex.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object MobilePipPlaybackState {
    @Volatile
    var fullScreenPlaybackActive = false

    @Volatile
    var contentMode = ""

    var pictureInPictureActive by mutableStateOf(false)

    var tvGuidePreviewUrl by mutableStateOf("")
}
