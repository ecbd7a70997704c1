/*
 * Draws a bold SAVE text inside a Row, at 10 sp on compact mobile layouts and at 12 sp otherwise.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class SaveLabel(private val compactMobile: Boolean) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = "SAVE",
            fontSize = if (compactMobile) 10.sp else 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
