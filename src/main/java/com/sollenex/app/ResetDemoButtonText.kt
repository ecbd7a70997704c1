/*
 * Builds the label for a two-tap reset-demo button. The label shows a confirmation prompt while
 * pendingActionKey equals resetDemoKey.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit

internal class ResetDemoButtonText(
    private val resetDemoKey: String,
    private val mobilePortrait: Boolean,
    private val actionButtonTextSize: TextUnit,
    private val pendingActionKey: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val pendingReset = pendingActionKey.value == resetDemoKey
        // Only the confirm wording depends on orientation, and the idle label is RESET DEMO in
        // both.
        Text(if (pendingReset) if (mobilePortrait) "CONFIRM RESET" else "CONFIRM RESET DEMO" else "RESET DEMO", fontSize = actionButtonTextSize, maxLines = 1)
    }
}
