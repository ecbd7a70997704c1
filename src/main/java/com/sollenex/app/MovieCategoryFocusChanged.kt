/*
 * Focus-change callback for one category rail item, keeping the shared state that names which
 * category currently has focus.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class MovieCategoryFocusChanged(
    private val category: String,
    private val focusedMovieCategoryRailItem: MutableState<String?>,
) : (Boolean) -> Unit {

    override fun invoke(isFocused: Boolean) {
        if (isFocused) {
            setFocusedMovieCategoryRailItem(
                focusedMovieCategoryRailItem = this.focusedMovieCategoryRailItem,
                category = this.category,
            )
        } else if (getFocusedMovieCategoryRailItem(this.focusedMovieCategoryRailItem) == this.category) {
            setFocusedMovieCategoryRailItem(focusedMovieCategoryRailItem = this.focusedMovieCategoryRailItem, category = null)
        }
    }
}
