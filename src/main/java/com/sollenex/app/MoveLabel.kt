/*
 * Draws the bold "MOVE" label at 10 sp on compact mobile layouts and 11 sp otherwise; it uses no
 * RowScope modifiers.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.MoveLabel(compactMobile: Boolean) {
    Text(
        text = "MOVE",
        fontSize = if (compactMobile) 10.sp else 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
