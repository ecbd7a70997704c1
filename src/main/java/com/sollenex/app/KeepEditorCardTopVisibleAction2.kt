/*
 * Calls the given callback with the fixed argument 2 every time.
 */
package com.sollenex.app

internal class KeepEditorCardTopVisibleAction2(private val keepPlaylistEditorCardTopVisible: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        keepPlaylistEditorCardTopVisible(2)
    }
}
