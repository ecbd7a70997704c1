/*
 * Handles key events for the player screen: it keeps overlay activity fresh and toggles the
 * controls on a select-key release.
 */
package com.sollenex.app

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class VlcKeyEventHandler(
    private val showControls: MutableState<Boolean>,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val showAudioLanguageMenu: MutableState<Boolean>,
    private val showAudioSyncMenu: MutableState<Boolean>,
    private val showAspectRatioMenu: MutableState<Boolean>,
    private val overlayActivityTick: MutableState<Long>,
    private val vlcRootHasFocus: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (
            showControls.value ||
            showSubtitleMenu.value ||
            showAudioLanguageMenu.value ||
            showAudioSyncMenu.value ||
            showAspectRatioMenu.value
        ) {
            // Any key counts as activity while an overlay or menu is visible, even when this
            // handler does not consume the key.
            overlayActivityTick.value = SystemClock.uptimeMillis()
        }

        // The toggle only happens when the player root has focus, so a select press inside a
        // focused menu reaches that menu.
        if (
            vlcRootHasFocus.value &&
            keyEvent.isFirestickSelectRelease()
        ) {
            showControls.value = !showControls.value
            // Hiding the controls also closes all four menus, so no menu stays open without its
            // controls.
            if (!showControls.value) {
                showSubtitleMenu.value = false
                showAudioLanguageMenu.value = false
                showAudioSyncMenu.value = false
                showAspectRatioMenu.value = false
            }
            return true
        }

        // Returning false leaves every other key to the next handler.
        return false
    }
}
