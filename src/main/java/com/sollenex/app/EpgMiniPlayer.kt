package com.sollenex.app

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.util.concurrent.atomic.AtomicBoolean

/** True when the playback failed because the server answered HTTP 403 (an offline stream). */
fun PlaybackException.isHttp403PlaybackError(): Boolean =
    generateSequence(cause) { it.cause }.any { it is HttpDataSource.InvalidResponseCodeException && it.responseCode == 403 }

internal fun epgMiniPlayerSetStreamOffline(streamOffline: MutableState<Boolean>, offline: Boolean) {
    streamOffline.value = offline
}

/** Releases the preview player once, whichever of the dispose and the registry's stop comes first. */
internal fun releaseEpgMiniPlayerOnce(
    released: AtomicBoolean,
    player: ExoPlayer,
    streamUrl: String,
    playerDelegate: MutableState<ExoPlayer?>,
) {
    if (!released.compareAndSet(false, true)) return
    PlaybackDiagnostics.event("epg_mini_player_release", details = "url=${streamUrl.isNotBlank()}")
    runCatching { player.stop() }
    runCatching { player.release() }
    if (playerDelegate.value === player) playerDelegate.value = null
}

/**
 * The guide's small preview of a channel (ExoPlayer, muted controls); an HTTP 403 shows "Stream
 * currently offline" over it. Registered as the active playback, so starting another stops it.
 */
@Composable
fun EpgMiniPlayer(streamUrl: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val streamOffline = remember(streamUrl) { mutableStateOf(false) }
    val playerDelegate = remember { mutableStateOf<ExoPlayer?>(null) }
    DisposableEffect(streamUrl) {
        val activePlayer = ExoPlayer.Builder(context).build()
        val errorListener = ErrorListener(streamOffline)
        val playbackOwner = Any()
        val released = AtomicBoolean(false)
        activePlayer.addListener(errorListener)
        ActivePlaybackRegistry.register(playbackOwner) { releaseEpgMiniPlayerOnce(released, activePlayer, streamUrl, playerDelegate) }
        activePlayer.setMediaItem(MediaItem.fromUri(streamUrl))
        activePlayer.playWhenReady = true
        activePlayer.prepare()
        playerDelegate.value = activePlayer
        OnDispose2(activePlayer, errorListener, playbackOwner, released, streamUrl, playerDelegate)
    }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        AndroidView(
            factory = { PlayerView(it).apply { useController = false; layoutParams = ViewGroup.LayoutParams(-1, -1) } },
            update = { it.player = playerDelegate.value },
            modifier = Modifier.fillMaxSize()
        )
        if (streamOffline.value) ComposableSingletonsMainActivity.streamOfflineText()
    }
}
