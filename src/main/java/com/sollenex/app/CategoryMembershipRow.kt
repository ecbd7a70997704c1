/*
 * Draws one row for a single item in one custom category: the category name on the left, and on
 * the right a fixed-size button whose label and click handler depend on whether the item is
 * already a member. The category list, membership map and callbacks are fixed when the class is
 * built. The composable invoke operator takes an index into that list, so one instance can draw
 * the row for any index. Membership is read again from the map on each recomposition.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CategoryMembershipRow(
    private val items: List<CustomCategoryDefinition>,
    private val memberships: Map<String, List<String>>,
    private val itemId: String,
    private val compactMobile: Boolean,
    private val onCustomCategoryMembershipChanged: (String, String, String, Boolean) -> Unit,
    private val selectedCategoryGroup: MutableState<String>,
) {
    @Composable
    operator fun invoke(index: Int) {
        // An index outside the category list throws instead of drawing an empty row.
        val category = items[
            index
        ]
        // A category id that is missing from the map reads as having no members, so the item shows
        // as unassigned.
        val assigned = memberships[category.id].orEmpty().contains(itemId)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                category.name,
                Modifier.weight(1f),
                color = brandText,
                fontSize = if (compactMobile) 9.sp else 11.sp,
                fontWeight = FontWeight.Bold,
            )
            // The remember keys include assigned, so the handler is rebuilt whenever membership
            // flips. selectedCategoryGroup is not a key and is passed through as the same state
            // object.
            val onCategoryMembershipChanged = remember(
                onCustomCategoryMembershipChanged,
                category,
                itemId,
                assigned,
            ) {
                CategoryMembershipClick(
                    onCustomCategoryMembershipChanged,
                    category,
                    itemId,
                    assigned,
                    selectedCategoryGroup,
                )
            }
            FocusOrangeButton(
                onClick = onCategoryMembershipChanged,
                modifier = Modifier
                    .width(if (compactMobile) 76.dp else 92.dp)
                    .height(if (compactMobile) 31.dp else 36.dp),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
            ) {
                CategoryMembershipLabel(assigned, compactMobile)(this)
            }
        }
    }
}
