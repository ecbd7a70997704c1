/*
 * Picks the delete button's one-line text from pendingActionKey, so the label becomes a
 * confirmation prompt once that key holds deletingKey, as DeleteConfirmClick sets it on the first
 * click.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit

internal class DeleteLabel(
    private val deletingKey: String,
    private val mobilePortrait: Boolean,
    private val actionButtonTextSize: TextUnit,
    private val pendingActionKey: MutableState<String>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (pendingActionKey.value == deletingKey) {
                // Portrait phones get the one-word wording so it fits on the single line.
                if (mobilePortrait) "CONFIRM" else "CONFIRM DELETION"
            } else {
                if (mobilePortrait) "DELETE" else "DELETE PROVIDER"
            },
            fontSize = actionButtonTextSize,
            maxLines = 1,
        )
    }
}
