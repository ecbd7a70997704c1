/*
 * Defines fixed-text button labels as composable extensions on RowScope, so each can only be
 * called inside a Row-style content lambda such as a Material button's content slot. Each emits a
 * single Text with a hard-coded caption and a small font size; none takes parameters or holds
 * state, so call order does not matter.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Labels of the focus-orange buttons.
@Composable
private fun RowScope.backToSettingsLabel() = Text("BACK TO SETTINGS", fontSize = 10.sp)

/**
 * RESUME and START OVER use 11 sp, one step above the 10 sp of the other labels.
 */
@Composable
internal fun RowScope.resumeLabel() = Text("RESUME", fontSize = 11.sp)

@Composable
internal fun RowScope.startOverLabel() = Text("START OVER", fontSize = 11.sp)

@Composable
internal fun RowScope.cancelLabel() = Text("CANCEL", fontSize = 10.sp)

/**
 * maxLines = 1 keeps EXIT on one line in a narrow row, while the other labels may wrap.
 */
@Composable
internal fun RowScope.exitLabel() = Text("EXIT", maxLines = 1, fontSize = 10.sp)

@Composable
internal fun RowScope.restartLabel() = Text("RESTART", fontSize = 10.sp)

@Composable
private fun RowScope.backLabel() = Text("BACK", fontSize = 10.sp)

@Composable
internal fun RowScope.backLabel2() = Text("BACK", fontSize = 10.sp)

@Composable
internal fun RowScope.rescanTracksLabel() = Text("RESCAN TRACKS", fontSize = 10.sp)

@Composable
internal fun RowScope.rescanTracksLabel2() = Text("RESCAN TRACKS", fontSize = 10.sp)

/**
 * The caption only names the 50 ms step; no offset is applied here.
 */
@Composable
private fun RowScope.audioEarlierLabel() = Text("AUDIO EARLIER -50 ms", fontSize = 10.sp)

@Composable
private fun RowScope.resetToZeroLabel() = Text("RESET TO 0", fontSize = 10.sp)

@Composable
private fun RowScope.audioLaterLabel() = Text("AUDIO LATER +50 ms", fontSize = 10.sp)

@Composable
internal fun RowScope.restartLabel2() = Text("RESTART", fontSize = 10.sp)

@Composable
internal fun RowScope.backLabel3() = Text("BACK", fontSize = 10.sp)

@Composable
private fun RowScope.rescanTracksLabel3() = Text("RESCAN TRACKS", fontSize = 10.sp)

@Composable
internal fun RowScope.exitLabel2() = Text("EXIT", fontSize = 10.sp)

@Composable
private fun RowScope.rescanTracksLabel4() = Text("RESCAN TRACKS", fontSize = 10.sp)

@Composable
private fun RowScope.exitLabel3() = Text("EXIT", fontSize = 10.sp)
