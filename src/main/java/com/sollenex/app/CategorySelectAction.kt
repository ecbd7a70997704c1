package com.sollenex.app

// Selecting a category row calls the provided callback with that category.
internal class CategorySelectAction(
    private val onCategorySelected: (String) -> Unit,
    private val category: String
) : () -> Unit {
    /**
     * Passes the category captured at construction, not the current selection.
     */
    override fun invoke() {
        onCategorySelected(category)
    }
}
