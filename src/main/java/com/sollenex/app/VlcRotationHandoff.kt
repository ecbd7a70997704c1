/*
 * Keeps the latest playback snapshot for each orientation so playback of the same stream can
 * continue after a rotation. update stores a snapshot in the slot for the orientation it was taken
 * in. consume, called with the new orientation, reads the opposite slot and empties it, so each
 * snapshot is used at most once.
 */
package com.sollenex.app

import android.os.SystemClock

internal object VlcRotationHandoff {
    /**
     * Snapshots older than twelve seconds of elapsed realtime are rejected.
     */
    private const val MAX_AGE_MS = 12_000L
    private val lock = Any()
    private var latestPortrait: VlcRotationHandoffState? = null
    private var latestLandscape: VlcRotationHandoffState? = null

    fun update(
        streamUrl: String,
        portrait: Boolean,
        positionMs: Long,
        durationMs: Long,
        wasPlaying: Boolean
    ) {
        // Blank urls are never stored, so consume can never match them.
        if (streamUrl.isBlank()) return
        val state = VlcRotationHandoffState(
            streamUrl = streamUrl,
            portrait = portrait,
            positionMs = positionMs.coerceAtLeast(0L),
            durationMs = durationMs.coerceAtLeast(0L),
            wasPlaying = wasPlaying,
            capturedAtMs = SystemClock.elapsedRealtime()
        )
        synchronized(lock) {
            if (portrait) {
                latestPortrait = state
            } else {
                latestLandscape = state
            }
        }
    }

    // Takes the state saved in the opposite orientation; it is cleared whether or not it still matches.
    fun consume(streamUrl: String, toPortrait: Boolean): VlcRotationHandoffState? {
        return synchronized(lock) {
            val state = if (toPortrait) latestLandscape else latestPortrait
            if (state == null) return@synchronized null
            val age = SystemClock.elapsedRealtime() - state.capturedAtMs
            // For example, a snapshot captured at 5000 ms and consumed at 18000 ms has an age of
            // 13000 ms, which is over the limit, so the call returns null.
            if (age < 0L || age > MAX_AGE_MS || state.streamUrl != streamUrl) {
                if (toPortrait) {
                    latestLandscape = null
                } else {
                    latestPortrait = null
                }
                return@synchronized null
            }
            if (toPortrait) {
                latestLandscape = null
            } else {
                latestPortrait = null
            }
            state
        }
    }
}
