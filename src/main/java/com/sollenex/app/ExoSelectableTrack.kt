package com.sollenex.app

import androidx.media3.common.Tracks

/**
 * trackIndex indexes within group, paired with display label and selection
 * state.
 */
internal data class ExoSelectableTrack(
    val group: Tracks.Group,
    val trackIndex: Int,
    val label: String,
    val selected: Boolean
)
