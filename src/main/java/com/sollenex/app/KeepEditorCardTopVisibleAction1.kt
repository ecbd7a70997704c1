/*
 * Invokes the supplied callback with the fixed argument 2 on each call.
 */
package com.sollenex.app

internal class KeepEditorCardTopVisibleAction1(private val keepPlaylistEditorCardTopVisible: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        keepPlaylistEditorCardTopVisible(2)
    }
}
