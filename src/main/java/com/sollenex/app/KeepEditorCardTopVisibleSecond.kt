/*
 * No-argument callback that calls keepPlaylistEditorCardTopVisible with the fixed argument 2.
 */
package com.sollenex.app

internal class KeepEditorCardTopVisibleSecond(private val keepPlaylistEditorCardTopVisible: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        keepPlaylistEditorCardTopVisible(2)
    }
}
