/*
 * Listens for media3 player errors: when isHttp403PlaybackError holds, it passes streamOffline and
 * true to epgMiniPlayerSetStreamOffline, and it ignores all other errors.
 */
package com.sollenex.app

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class ErrorListener(
    private val streamOffline: androidx.compose.runtime.MutableState<Boolean>
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        if (error.isHttp403PlaybackError()) {
            epgMiniPlayerSetStreamOffline(streamOffline, true)
        }
    }
}
