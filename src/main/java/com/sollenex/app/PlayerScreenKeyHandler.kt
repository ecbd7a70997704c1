/*
 * Handles keys on the player screen and returns true only when it consumes the event. Any key
 * pressed while an overlay or control layer is shown stamps overlayActivityTick, whatever happens
 * next. A Firestick select release while the player root has focus toggles the controls. In
 * simpleBackOnly mode it does this through the PlayerView's own controller, otherwise through
 * showControls, and hiding the controls also closes the open overlays.
 */
package com.sollenex.app

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.ui.PlayerView

internal class PlayerScreenKeyHandler(
    private val simpleBackOnly: Boolean,
    private val showControls: MutableState<Boolean>,
    private val simplePlayerControlsVisible: MutableState<Boolean>,
    private val showQuickMenu: MutableState<Boolean>,
    private val showChannelList: MutableState<Boolean>,
    private val showEpgOverlay: MutableState<Boolean>,
    private val showAspectRatioMenu: MutableState<Boolean>,
    private val overlayActivityTick: MutableState<Long>,
    private val playerRootHasFocus: MutableState<Boolean>,
    private val playerViewReference: MutableState<PlayerView?>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (
            showControls.value ||
            simplePlayerControlsVisible.value ||
            showQuickMenu.value ||
            showChannelList.value ||
            showEpgOverlay.value ||
            showAspectRatioMenu.value
        ) {
            // The uptime is recorded for every key, including keys that end up returning false, so
            // any press counts as overlay activity.
            overlayActivityTick.value = SystemClock.uptimeMillis()
        }
        if (playerRootHasFocus.value && keyEvent.isFirestickSelectRelease()) {
            if (simpleBackOnly) {
                if (simplePlayerControlsVisible.value) {
                    playerViewReference.value?.hideController()
                    simplePlayerControlsVisible.value = false
                    showAspectRatioMenu.value = false
                } else {
                    playerViewReference.value?.showController()
                    simplePlayerControlsVisible.value = true
                }
            } else {
                showControls.value = !showControls.value
                // Closing the controls also closes the quick menu, channel list, EPG and
                // aspect-ratio menus, while opening them leaves those flags as they were.
                if (!showControls.value) {
                    showQuickMenu.value = false
                    showChannelList.value = false
                    showEpgOverlay.value = false
                    showAspectRatioMenu.value = false
                }
            }
            return true
        }
        return false
    }
}
