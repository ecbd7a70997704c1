/*
 * Draws one line of text for a subtitle option in the menu and marks the option that is currently
 * selected.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.SubtitleChoiceText(
    track: VlcSubtitleChoice,
    selectedSubtitleTrackId: MutableState<Int>
) {
    Text(
        text = if (selectedSubtitleTrackId.value == track.id) {
            "✓ ${track.name}"
        } else {
            track.name
        },
        fontSize = 10.sp,
        maxLines = 1
    )
}
