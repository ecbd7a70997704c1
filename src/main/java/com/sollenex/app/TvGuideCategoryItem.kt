/*
 * Renders one entry of the guide's category list as a compact button inside a lazy list. The entry
 * that should own category focus gets the shared category focus requester and a key handler that
 * links it to the search and guide-row focus requesters. Every button resets the rows-focus flag
 * when its focus changes. On click, each button runs a select action that receives the search
 * text, the cursor programme key and the reset-to-first-channel state.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent

internal class TvGuideCategoryItem(
    private val items: List<String>,
    private val guideCategory: String,
    private val guideCategoryFocusRequester: FocusRequester,
    private val onCategorySelected: (String) -> Unit,
    private val guideSearchFocusRequester: FocusRequester,
    private val guideRowsFocusRequester: FocusRequester,
    private val guideRowsHaveFocusDelegate: MutableState<Boolean>,
    private val guideSearchDelegate: MutableState<String>,
    private val cursorGuideProgrammeKeyDelegate: MutableState<String>,
    private val resetGuideToFirstChannelDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The lazy list supplies the index, and an index outside items throws here.
        val category = items[index]
        // Only "All" and "Favourites" are upper-cased for display, so "Favourites" shows as
        // "FAVOURITES" while any other category name shows unchanged.
        val label = when (category) {
            "All" -> "ALL"
            "Favourites" -> "FAVOURITES"
            else -> category
        }
        val selected = guideCategory == category
        // The selected category, or "All" while Favourites is selected, receives the category focus
        val firstCategoryModifier = if (
            guideCategory == category || (guideCategory == "Favourites" && category == "All")
        ) {
            Modifier
                .focusRequester(guideCategoryFocusRequester)
                .onPreviewKeyEvent(
                    remember(scope) {
                        // Keyed on the item scope, so recomposition reuses the same handler until
                        // the scope changes.
                        TvGuideCategoryKeyHandler(
                            scope = scope,
                            guideSearchFocusRequester = guideSearchFocusRequester,
                            guideRowsFocusRequester = guideRowsFocusRequester,
                        )
                    },
                )
        } else {
            Modifier
        }
        EpgCompactCategoryButton(
            label = label,
            selected = selected,
            modifier = firstCategoryModifier,
            focusChanged = remember { TvGuideRowsFocusReset(guideRowsHaveFocusDelegate) },
            autoFocusSelected = true,
            onClick = remember(onCategorySelected, category) {
                // Rebuilt when the callback or category changes, so a click always reports this
                // item's current category.
                TvGuideCategorySelectAction(
                    onCategorySelected = onCategorySelected,
                    category = category,
                    guideSearchDelegate = guideSearchDelegate,
                    cursorGuideProgrammeKeyDelegate = cursorGuideProgrammeKeyDelegate,
                    resetGuideToFirstChannelDelegate = resetGuideToFirstChannelDelegate,
                )
            },
        )
    }
}
