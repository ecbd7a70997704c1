package com.sollenex.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.media3.common.C
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean

/** The playing audio track as "language - codec - channels", or "" before one is selected. */
internal fun currentExoAudioLabel(tracks: Tracks): String {
    val group = tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_AUDIO && it.isSelected } ?: return ""
    val format = (0 until group.length).firstOrNull { group.isTrackSelected(it) }?.let { group.getTrackFormat(it) } ?: return ""
    return listOfNotNull(
        format.label ?: format.language,
        format.sampleMimeType?.substringAfter('/')?.uppercase(),
        format.channelCount.takeIf { it > 0 }?.let { "${it}ch" }
    ).joinToString(" - ")
}

/** Reports a VOD's last position, then stops and releases the Exo session once. */
internal fun stopExoSessionNow(
    exoSessionReleased: AtomicBoolean,
    player: ExoPlayer,
    simpleBackOnly: Boolean,
    streamUrl: String,
    onProgressChanged: (Long, Long) -> Unit
) {
    if (!exoSessionReleased.compareAndSet(false, true)) return
    if (simpleBackOnly) runCatching { onProgressChanged(player.currentPosition, player.duration) }
    PlaybackDiagnostics.event("exo_session_stopped", "PLAYER", "ExoPlayer", PlaybackDiagnostics.objectKey(player), if (simpleBackOnly) "vod" else "live", PlaybackDiagnostics.streamKey(streamUrl))
    runCatching { player.stop() }
    runCatching { player.release() }
}

/** A seek bar over a VOD's duration; the seek happens when the thumb is let go. */
@Composable
internal fun VodSeekSlider(positionMs: Long, durationMs: Long, canSeek: Boolean, onSeekTo: (Long) -> Unit, modifier: Modifier = Modifier) {
    val dragFraction = remember { mutableStateOf<Float?>(null) }
    val fraction = if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    Slider(
        value = dragFraction.value ?: fraction,
        onValueChange = { dragFraction.value = it },
        onValueChangeFinished = {
            dragFraction.value?.let { onSeekTo((it * durationMs).toLong()) }
            dragFraction.value = null
        },
        enabled = canSeek && durationMs > 0L,
        modifier = modifier
    )
}

@Composable
internal fun BackArrowIcon(size: Dp, color: Color) = Canvas(Modifier.size(size)) {
    val w = this.size.width
    val h = this.size.height
    val stroke = w / 8
    drawLine(color, Offset(w * 0.9f, h / 2), Offset(w * 0.1f, h / 2), stroke, StrokeCap.Round)
    drawLine(color, Offset(w * 0.1f, h / 2), Offset(w * 0.45f, h * 0.15f), stroke, StrokeCap.Round)
    drawLine(color, Offset(w * 0.1f, h / 2), Offset(w * 0.45f, h * 0.85f), stroke, StrokeCap.Round)
}

@Composable
internal fun ArrowUpIcon(size: Dp, color: Color) = Canvas(Modifier.size(size)) {
    val w = this.size.width
    val h = this.size.height
    val stroke = w / 8
    drawLine(color, Offset(w / 2, h * 0.9f), Offset(w / 2, h * 0.1f), stroke, StrokeCap.Round)
    drawLine(color, Offset(w / 2, h * 0.1f), Offset(w * 0.15f, h * 0.45f), stroke, StrokeCap.Round)
    drawLine(color, Offset(w / 2, h * 0.1f), Offset(w * 0.85f, h * 0.45f), stroke, StrokeCap.Round)
}
