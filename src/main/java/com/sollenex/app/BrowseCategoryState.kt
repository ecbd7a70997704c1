package com.sollenex.app

import android.content.SharedPreferences

/**
 * What Manage categories keeps (ManageCategoriesStore.kt) for one group,
 * "MOVIES" or "SERIES", of one provider: hidden categories and items (managed*ItemId), each
 * category's saved item order, the custom categories with their members, and the rail order.
 */
internal class BrowseCategoryState(
    val hiddenCategories: Set<String>,
    val hiddenItemIds: Set<String>,
    val itemOrders: Map<String, List<String>>,
    val customCategories: List<CustomCategoryDefinition>,
    val customMemberships: Map<String, List<String>>,
    val categoryOrder: List<String>
)

internal fun loadBrowseCategoryState(prefs: SharedPreferences, providerId: String, group: String) = BrowseCategoryState(
    hiddenCategories = loadHiddenCategories(prefs, providerId, group),
    hiddenItemIds = loadHiddenItemIds(prefs, providerId, group),
    itemOrders = loadItemOrders(prefs, providerId, group),
    customCategories = loadCustomCategories(prefs, providerId, group),
    customMemberships = loadCustomMemberships(prefs, providerId, group),
    categoryOrder = loadCategoryOrder(prefs, providerId, group)
)

/**
 * The rail: "All", "Favourites", the custom categories, then the provider's groups in the saved
 * order (the rest after, as the provider lists them), less the hidden ones.
 */
internal fun browseRailCategories(state: BrowseCategoryState, providerGroups: Collection<String>): List<String> {
    val position = state.categoryOrder.withIndex().associate { it.value to it.index }
    return listOf("All", "Favourites") + state.customCategories.map { it.name } +
        providerGroups.sortedBy { position[it] ?: Int.MAX_VALUE }.filter { it !in state.hiddenCategories }
}
