/*
 * Draws the label for one audio track entry and puts a check mark before it when it is the
 * selected track.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

class AudioTrackChoiceLabel(
    private val track: VlcAudioChoice,
    private val selectedAudioTrackId: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the state here makes the label recompose when the selection changes. With
        // selected id 2, track 2 shows "✓ " plus its name and track 5 shows only its name.
        val currentSelectedId = selectedAudioTrackId.value

        Text(
            text = if (currentSelectedId == track.id) {
                "✓ ${track.name}"
            } else {
                track.name
            },
            fontSize = 10.sp,
            maxLines = 1
        )
    }
}
