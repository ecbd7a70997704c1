/*
 * A suspending wrapper that just runs the playback-ended callback on the caller's coroutine.
 */
package com.sollenex.app

internal suspend fun notifyPlaybackEnded(onPlaybackEnded: () -> Unit) {
    onPlaybackEnded()
}
