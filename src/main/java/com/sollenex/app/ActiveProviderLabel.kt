/*
 * Renders the one-line label of a provider's load button as a Compose Text inside a button's
 * RowScope content, worded and coloured by whether this provider is the active one.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

internal class ActiveProviderLabel(
    private val isActive: Boolean,
    private val actionButtonTextSize: TextUnit,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (isActive) "ACTIVE PROVIDER" else "LOAD PROVIDER",
            color = if (isActive) activeProviderGreen else Color.Unspecified,
            fontSize = actionButtonTextSize,
            maxLines = 1,
        )
    }
}
