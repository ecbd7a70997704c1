/*
 * Wraps keepPlaylistEditorCardTopVisible as a no-argument callback that passes it 2.
 */
package com.sollenex.app

internal class KeepEditorCardTopVisibleFirst(private val keepPlaylistEditorCardTopVisible: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        keepPlaylistEditorCardTopVisible(2)
    }
}
