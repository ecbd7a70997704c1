/*
 * Adapts a plain playback-ended callback to a suspend function and calls it once per invoke.
 */
package com.sollenex.app

import kotlinx.coroutines.CoroutineScope

class PlaybackEndedListener(
    private val onPlaybackEnded: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        onPlaybackEnded()
    }
}
