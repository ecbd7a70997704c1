/*
 * Builds the per-index row content for a lazy category list. Each row looks up its category by
 * index, colours itself by whether it matches the selected category, and shows the uppercased name
 * beside a count from categoryCounts. Clicks go through a remembered CategorySelectAction that
 * reports the category.
 */
package com.sollenex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Renders a category row with all-uppercase labels and brand-styled selection.
fun CategoryItemContent(
    items: List<String>,
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    categoryCounts: Map<String, Int>
): (@Composable (LazyItemScope.(Int) -> Unit))? {
    // The index must be within items, or the list lookup throws.
    return { id ->
        val category = items[id]
        // Selection is by plain string equality, so duplicate entries with the same text both
        // highlight.
        val isSelected = category == selectedCategory

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(
                    color = if (isSelected) brandSecondary else brandDarkButton.copy(alpha = 0.96f),
                    shape = RoundedCornerShape(9.dp)
                )
                .clickable(
                    onClick = remember(onCategorySelected, category) {
                        // Keyed on the callback and the category, so the same action object is
                        // reused across recompositions until either changes, which keeps the
                        // clickable modifier's argument stable.
                        CategorySelectAction(onCategorySelected, category)
                    }
                )
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = category.uppercase(),
                color = if (isSelected) Color.White else brandText,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Categories missing from the map show 0.
            val count = categoryCounts[category] ?: 0
            Text(
                text = count.toString(),
                color = if (isSelected) Color.White else brandSecondary,
                fontSize = 11.sp,
                maxLines = 1
            )
        }
    }
}
