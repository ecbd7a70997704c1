/*
 * Renders the text of one subtitle menu entry and marks it when its id matches the currently
 * selected track id.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class SubtitleChoiceLabel(
    private val track: VlcSubtitleChoice,
    private val selectedSubtitleTrackId: MutableState<Int>,
) {
    /**
     * As a RowScope extension, it can only be called with a Row's scope as receiver.
     */
    @Composable
    operator fun RowScope.invoke() {
        val selected = embeddedSelectedSubtitleTrackId(selectedSubtitleTrackId)
        Text(
            text = if (selected == track.id) "✓ ${track.name}" else track.name,
            fontSize = 10.sp,
            maxLines = 1,
        )
    }
}
