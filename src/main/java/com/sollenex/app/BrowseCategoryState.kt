package com.sollenex.app

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * What Manage categories (ManageCategoriesRouteBridge's storage callbacks) keeps for one group,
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

internal fun manageCategoriesKey(group: String, name: String, providerId: String) = "manage_categories_${group}_${name}_$providerId"

private fun JSONArray.strings(): List<String> = (0 until length()).map(::optString)

private fun JSONObject.lists(): Map<String, List<String>> =
    keys().asSequence().associateWith { optJSONArray(it)?.strings().orEmpty() }

internal fun loadBrowseCategoryState(prefs: SharedPreferences, providerId: String, group: String): BrowseCategoryState {
    fun text(name: String) = prefs.getString(manageCategoriesKey(group, name, providerId), null)
    fun set(name: String) = prefs.getStringSet(manageCategoriesKey(group, name, providerId), null)?.toSet().orEmpty()
    val custom = JSONArray(text("custom_categories") ?: "[]")
    return BrowseCategoryState(
        hiddenCategories = set("hidden_categories"),
        hiddenItemIds = set("hidden_items"),
        itemOrders = JSONObject(text("item_orders") ?: "{}").lists(),
        customCategories = (0 until custom.length()).mapNotNull(custom::optJSONObject)
            .map { CustomCategoryDefinition(it.optString("id"), it.optString("name")) },
        customMemberships = JSONObject(text("custom_memberships") ?: "{}").lists(),
        categoryOrder = JSONArray(text("category_order") ?: "[]").strings()
    )
}

/**
 * The rail: "All", "Favourites", the custom categories, then the provider's groups in the saved
 * order (the rest after, as the provider lists them), less the hidden ones.
 */
internal fun browseRailCategories(state: BrowseCategoryState, providerGroups: Collection<String>): List<String> {
    val position = state.categoryOrder.withIndex().associate { it.value to it.index }
    return listOf("All", "Favourites") + state.customCategories.map { it.name } +
        providerGroups.sortedBy { position[it] ?: Int.MAX_VALUE }.filter { it !in state.hiddenCategories }
}
