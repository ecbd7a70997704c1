/*
 * Builds the label for a two-tap clear-history button from the shared pendingActionKey state. The
 * label switches to a confirmation prompt while that state equals historyKey.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit

internal class ClearHistoryButtonText(
    private val historyKey: String,
    private val mobilePortrait: Boolean,
    private val actionButtonTextSize: TextUnit,
    private val pendingActionKey: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading pendingActionKey.value here means the label is recomposed whenever that shared
        // state changes.
        val pendingHistoryClear = pendingActionKey.value == historyKey
        Text(if (pendingHistoryClear) {
            if (mobilePortrait) "CONFIRM" else "CONFIRM CLEAR LIST"
        } else {
            // Portrait layouts get the shorter wording in both states.
            if (mobilePortrait) "CLEAR HISTORY" else "CLEAR VIEWING HISTORY"
        }, fontSize = actionButtonTextSize, maxLines = 1)
    }
}
