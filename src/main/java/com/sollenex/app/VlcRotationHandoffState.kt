/*
 * Snapshot of position, duration and play state taken in one orientation.
 */
package com.sollenex.app

internal data class VlcRotationHandoffState(
    val streamUrl: String,
    val portrait: Boolean,
    val positionMs: Long,
    val durationMs: Long,
    val wasPlaying: Boolean,
    val capturedAtMs: Long
)
