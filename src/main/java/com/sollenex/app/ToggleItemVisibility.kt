/*
 * Wraps one item's visibility switch as a no-argument callback that requests the opposite of its
 * captured state.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class ToggleItemVisibility(
    private val itemId: String,
    private val itemVisible: Boolean,
    private val onMovieVisibilityChanged: (String, Boolean) -> Unit,
    private val onSeriesVisibilityChanged: (String, Boolean) -> Unit,
    private val onChannelVisibilityChanged: (String, Boolean) -> Unit,
    private val selectedCategoryGroupState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        manageCategoriesScreenSetItemVisible(
            onMovieVisibilityChanged = onMovieVisibilityChanged,
            onSeriesVisibilityChanged = onSeriesVisibilityChanged,
            onChannelVisibilityChanged = onChannelVisibilityChanged,
            selectedCategoryGroupState = selectedCategoryGroupState,
            itemId = itemId,
            visible = !itemVisible,
        )
    }
}
