/*
 * Draws one category button of a lazy list. The label at index i shows as selected only when it
 * exactly equals selectedCategory. Clicking passes that same label to onCategorySelected.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CatchUpChannelsCategoryItem(
    private val items: List<String>,
    private val selectedCategory: String,
    private val onCategorySelected: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val category = items[i]
        val isSelected = category == selectedCategory
        EpgCompactCategoryButton(
            label = category,
            selected = isSelected,
            onClick = { onCategorySelected(category) }
        )
    }
}
