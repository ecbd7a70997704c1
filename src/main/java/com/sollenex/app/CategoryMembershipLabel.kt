/*
 * Draws the bold label for a category membership button: ADDED when included, ADD otherwise.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class CategoryMembershipLabel(
    private val included: Boolean,
    private val compactMobile: Boolean
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = if (included) "ADDED" else "ADD",
            fontSize = if (compactMobile) 8.sp else 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
