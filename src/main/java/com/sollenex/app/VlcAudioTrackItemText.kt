/*
 * Renders one audio track's name as a single centred line, with a check mark in front when the
 * track is the selected one.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.VlcAudioTrackItemText(track: VlcAudioChoice, selectedAudioTrackId: MutableState<Int>) {
    // Reading the selected id here recomposes the text when the selection changes; for example,
    // with id 2 selected, track 2 shows "✓ name".
    Text(
        text = if (selectedAudioTrackId.value == track.id) "✓ ${track.name}" else track.name,
        modifier = Modifier.fillMaxWidth(),
        fontSize = 10.sp,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}
