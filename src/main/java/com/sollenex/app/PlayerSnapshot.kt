/*
 * One reading of player state; delay and video size default to zero.
 */
package com.sollenex.app

data class PlayerSnapshot(
    val isPlaying: Boolean,
    val time: Long,
    val length: Long,
    val isSeekable: Boolean,
    val audioDelayMicroseconds: Long = 0L,
    val videoWidth: Int = 0,
    val videoHeight: Int = 0
)
