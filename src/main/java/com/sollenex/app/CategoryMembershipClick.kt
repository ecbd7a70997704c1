/*
 * Toggles an item's membership in a custom category when invoked, reporting the opposite of the
 * stored included flag.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class CategoryMembershipClick(
    private val onCustomCategoryMembershipChanged: (String, String, String, Boolean) -> Unit,
    private val category: CustomCategoryDefinition,
    private val itemId: String,
    private val included: Boolean,
    private val selectedCategoryGroup: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Read when clicked, so a group change after construction is still used.
        val categoryGroup = selectedCategoryGroup.value
        onCustomCategoryMembershipChanged(categoryGroup, category.id, itemId, !included)
    }
}
