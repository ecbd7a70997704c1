/*
 * Draws a bold label that reads SHOWN when itemVisible is true and HIDDEN otherwise, sized like
 * the CUSTOM and MOVE labels.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.VisibilityLabel(
    itemVisible: Boolean,
    compactMobile: Boolean,
) {
    Text(
        if (itemVisible) "SHOWN" else "HIDDEN",
        fontSize = if (compactMobile) 10.sp else 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
