/*
 * Draws the body of a card for an item that is being moved: one full-size row with the item name
 * on the left and a fixed MOVING tag on the right.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CategoryItemCardContent(
    private val compactMobile: Boolean,
    private val itemName: String,
) {
    /**
     * As an extension on ColumnScope, the row is placed inside the caller's Column, and
     * compactMobile shrinks both the padding and the font sizes.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = if (compactMobile) 10.dp else 14.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the name take only the width the tag leaves over, wrapping to at
            // most two lines, while the unweighted tag keeps its own width.
            Text(
                text = itemName,
                color = brandText,
                fontSize = if (compactMobile) 9.sp else 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "MOVING",
                color = brandText,
                fontSize = if (compactMobile) 8.sp else 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}
