/*
 * Packages the save step of an item move as a no-argument function object. It holds the moving
 * item id, expanded category and expanded item states, the current item orders, custom category
 * definitions and memberships for movies, series and TV, the selected group, the four change
 * callbacks and the saved original order. On each invocation it passes all of them by name to
 * manageCategoriesScreenSaveItemMove.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlin.Pair

/**
 * The maps and lists are the references given at construction, while the MutableState fields are
 * shared holders, so state changes made elsewhere are visible when invoke runs.
 */
internal class SaveItemMoveAction(
    private val movingItemId: MutableState<String?>,
    private val expandedCategory: MutableState<String?>,
    private val expandedItems: MutableState<List<Pair<String, String>>>,
    private val movieItemOrders: Map<String, List<String>>,
    private val seriesItemOrders: Map<String, List<String>>,
    private val tvItemOrders: Map<String, List<String>>,
    private val customMovieCategories: List<CustomCategoryDefinition>,
    private val customSeriesCategories: List<CustomCategoryDefinition>,
    private val customTvCategories: List<CustomCategoryDefinition>,
    private val selectedCategoryGroup: MutableState<String>,
    private val customMovieMemberships: Map<String, List<String>>,
    private val customSeriesMemberships: Map<String, List<String>>,
    private val customTvMemberships: Map<String, List<String>>,
    private val onCustomCategoryMembershipOrderChanged: (String, String, List<String>) -> Unit,
    private val onMovieItemOrderChanged: (String, List<String>) -> Unit,
    private val onSeriesItemOrderChanged: (String, List<String>) -> Unit,
    private val onTvItemOrderChanged: (String, List<String>) -> Unit,
    private val moveItemOriginalOrder: MutableState<List<Pair<String, String>>?>,
) : () -> Unit {
    override fun invoke() {
        manageCategoriesScreenSaveItemMove(
            movingItemId = movingItemId,
            expandedCategory = expandedCategory,
            expandedItems = expandedItems,
            movieItemOrders = movieItemOrders,
            seriesItemOrders = seriesItemOrders,
            tvItemOrders = tvItemOrders,
            customMovieCategories = customMovieCategories,
            customSeriesCategories = customSeriesCategories,
            customTvCategories = customTvCategories,
            selectedCategoryGroup = selectedCategoryGroup,
            customMovieMemberships = customMovieMemberships,
            customSeriesMemberships = customSeriesMemberships,
            customTvMemberships = customTvMemberships,
            onCustomCategoryMembershipOrderChanged = onCustomCategoryMembershipOrderChanged,
            onMovieItemOrderChanged = onMovieItemOrderChanged,
            onSeriesItemOrderChanged = onSeriesItemOrderChanged,
            onTvItemOrderChanged = onTvItemOrderChanged,
            moveItemOriginalOrder = moveItemOriginalOrder,
        )
    }
}
