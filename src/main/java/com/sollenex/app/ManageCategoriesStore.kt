/*
 * Keeps the Manage categories state for each provider and group in one SharedPreferences object.
 * Each value sits under a key built from a state name, the normalised group and the provider id.
 * Lists and maps are stored as JSON strings, and hidden ids as string sets. The create, rename and
 * delete helpers only compute a new list of custom categories; the caller saves it with
 * saveCustomCategories. manageCategoriesRouteBridge reads every value for all three groups once
 * and passes the bridge lambdas that write each change straight back through the save functions.
 */
package com.sollenex.app

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// The category state that Manage categories writes and the browse screens read, per provider and
// group ("TV", "MOVIES", "SERIES"; any other group is TV, as in ManageCategoriesRouteBridge), in
// the one preferences file (SOLLENEX_PREFS). Item ids are the managed*ItemId values; a custom
// category is known by its id, and its members are kept in their own order.
private fun categoryGroup(group: String) = if (group == "MOVIES" || group == "SERIES") group else "TV"
/**
 * Builds a key such as ("item_orders", "p1", "SERIES") -> "item_orders_SERIES_p1". A group such as
 * "RADIO" or lowercase "movies" falls back to TV, giving "item_orders_TV_p1".
 */
private fun categoryStateKey(name: String, providerId: String, group: String) = "${name}_${categoryGroup(group)}_$providerId"

/**
 * A missing key reads as "[]", so the result is an empty list. A stored value that is not a JSON
 * array makes the JSONArray constructor throw.
 */
private fun SharedPreferences.stringList(key: String): List<String> =
    JSONArray(getString(key, null) ?: "[]").let { array -> (0 until array.length()).map(array::getString) }

/**
 * Reads a JSON object whose values are arrays of strings. A missing key gives an empty map. A
 * member that is not an array makes getJSONArray throw.
 */
private fun SharedPreferences.listMap(key: String): Map<String, List<String>> {
    val json = JSONObject(getString(key, null) ?: "{}")
    // associateWith keeps the order in which JSONObject.keys() yields the names.
    return json.keys().asSequence().associateWith { name ->
        json.getJSONArray(name).let { array -> (0 until array.length()).map(array::getString) }
    }
}

/**
 * Each list is wrapped in a JSONArray before the object is serialised, so the value round-trips
 * through listMap. apply() writes asynchronously and does not report failure.
 */
private fun SharedPreferences.putListMap(key: String, value: Map<String, List<String>>) =
    edit().putString(key, JSONObject(value.mapValues { JSONArray(it.value) }).toString()).apply()

// The group's categories in the order the user set; categories not named keep the provider's order after them.
fun loadCategoryOrder(prefs: SharedPreferences, providerId: String, group: String): List<String> =
    prefs.stringList(categoryStateKey("category_order", providerId, group))

/**
 * toSet() hands back a separate set rather than the instance returned by getStringSet. A missing
 * key gives an empty set.
 */
fun loadHiddenCategories(prefs: SharedPreferences, providerId: String, group: String): Set<String> =
    prefs.getStringSet(categoryStateKey("hidden_categories", providerId, group), null)?.toSet() ?: emptySet()

/**
 * Uses the same copy-and-default rule as loadHiddenCategories, under the "hidden_items" key.
 */
fun loadHiddenItemIds(prefs: SharedPreferences, providerId: String, group: String): Set<String> =
    prefs.getStringSet(categoryStateKey("hidden_items", providerId, group), null)?.toSet() ?: emptySet()

// Provider category -> saved item order (the savedOrder of loadCached*PageWithSavedOrder).
fun loadItemOrders(prefs: SharedPreferences, providerId: String, group: String): Map<String, List<String>> =
    prefs.listMap(categoryStateKey("item_orders", providerId, group))

/**
 * Each element must be an object with string "id" and "name" fields; getString throws when either
 * is absent. A missing key gives an empty list.
 */
fun loadCustomCategories(prefs: SharedPreferences, providerId: String, group: String): List<CustomCategoryDefinition> {
    // Reads the JSON array written by saveCustomCategories for this provider and group.
    val array = JSONArray(prefs.getString(categoryStateKey("custom_categories", providerId, group), null) ?: "[]")
    return (0 until array.length()).map { array.getJSONObject(it).run { CustomCategoryDefinition(getString("id"), getString("name")) } }
}

// Custom category id -> member item ids in order (the itemIds of loadCached*CustomCategoryPage).
fun loadCustomMemberships(prefs: SharedPreferences, providerId: String, group: String): Map<String, List<String>> =
    prefs.listMap(categoryStateKey("custom_memberships", providerId, group))

/**
 * The order is stored as a JSON array string and read back by loadCategoryOrder.
 */
fun saveCategoryOrder(prefs: SharedPreferences, providerId: String, group: String, order: List<String>) =
    prefs.edit().putString(categoryStateKey("category_order", providerId, group), JSONArray(order).toString()).apply()

/**
 * Hidden categories are stored as a string set, so duplicates and order are not kept.
 */
fun saveHiddenCategories(prefs: SharedPreferences, providerId: String, group: String, hidden: Set<String>) =
    prefs.edit().putStringSet(categoryStateKey("hidden_categories", providerId, group), hidden).apply()

/**
 * Uses the same string-set storage as saveHiddenCategories, under the "hidden_items" key.
 */
fun saveHiddenItemIds(prefs: SharedPreferences, providerId: String, group: String, hidden: Set<String>) =
    prefs.edit().putStringSet(categoryStateKey("hidden_items", providerId, group), hidden).apply()

/**
 * Stores the whole map, so any category left out of orders loses its saved item order.
 */
fun saveItemOrders(prefs: SharedPreferences, providerId: String, group: String, orders: Map<String, List<String>>) =
    prefs.putListMap(categoryStateKey("item_orders", providerId, group), orders)

/**
 * Only id and name are written. These are the two fields loadCustomCategories reads back.
 */
fun saveCustomCategories(prefs: SharedPreferences, providerId: String, group: String, categories: List<CustomCategoryDefinition>) =
    prefs.edit().putString(
        categoryStateKey("custom_categories", providerId, group),
        JSONArray(categories.map { JSONObject().put("id", it.id).put("name", it.name) }).toString()
    ).apply()

/**
 * Replaces every membership list for the group in one write.
 */
fun saveCustomMemberships(prefs: SharedPreferences, providerId: String, group: String, memberships: Map<String, List<String>>) =
    prefs.putListMap(categoryStateKey("custom_memberships", providerId, group), memberships)

// A new name must not be blank nor repeat another category's name (ignoring case).
private fun customCategoryNameError(existing: List<CustomCategoryDefinition>, name: String, exceptId: String?): String? = when {
    // The blank check runs on the raw name, so "   " is rejected.
    name.isBlank() -> "Enter a category name."
    // exceptId leaves the category being renamed out of the check. Renaming "Kids" to " kids "
    // therefore passes, while creating "Kids " when "kids" exists gives "A category named Kids
    // already exists."
    existing.any { it.id != exceptId && it.name.equals(name.trim(), ignoreCase = true) } -> "A category named ${name.trim()} already exists."
    else -> null
}

/**
 * On a name error the list comes back unchanged with the message. Otherwise a category with a
 * fresh "custom_"-prefixed random UUID id and the trimmed name is appended at the end.
 */
fun createCustomCategory(existing: List<CustomCategoryDefinition>, name: String): CustomCategoryMutationResult =
    customCategoryNameError(existing, name, null)?.let { CustomCategoryMutationResult(existing, it) }
        ?: CustomCategoryMutationResult(existing + CustomCategoryDefinition("custom_${UUID.randomUUID()}", name.trim()))

/**
 * Only the entry whose id matches gets the trimmed name; an unknown id leaves the list as it was.
 */
fun renameCustomCategory(existing: List<CustomCategoryDefinition>, id: String, name: String): CustomCategoryMutationResult =
    customCategoryNameError(existing, name, id)?.let { CustomCategoryMutationResult(existing, it) }
        ?: CustomCategoryMutationResult(existing.map { if (it.id == id) it.copy(name = name.trim()) else it })

/**
 * Removes every entry with that id and never reports an error; an unknown id returns an equal
 * list.
 */
fun deleteCustomCategory(existing: List<CustomCategoryDefinition>, id: String): CustomCategoryMutationResult =
    CustomCategoryMutationResult(existing.filterNot { it.id == id })

/** The bridge for one provider: its state read from the store, every change written back to it. */
internal fun manageCategoriesRouteBridge(context: Context, prefs: SharedPreferences, providerId: String): ManageCategoriesRouteBridge {
    // Channels are read once here, so the TV category list is a snapshot taken when the bridge is
    // built.
    val channels = loadCachedChannels(context, providerId)
    val groups = listOf("TV", "MOVIES", "SERIES")
    // Destructures to "TV", "MOVIES" and "SERIES", in the order the bridge takes its per-group
    // arguments.
    val (tv, movies, series) = groups
    val id = providerId
    // Every load* argument is read once at construction, while each lambda writes straight to
    // prefs. The bridge's own values therefore do not reread the store after a save.
    return ManageCategoriesRouteBridge(
        prefs,
        channels.map { it.group.ifBlank { "Uncategorised" } }.distinct(),
        scanCachedMovieCategories(context, id).categoryCounts.keys.toList(),
        scanCachedSeriesCategories(context, id).categoryCounts.keys.toList(),
        loadCustomCategories(prefs, id, tv), loadCustomCategories(prefs, id, movies), loadCustomCategories(prefs, id, series),
        loadCustomMemberships(prefs, id, tv), loadCustomMemberships(prefs, id, movies), loadCustomMemberships(prefs, id, series),
        loadCategoryOrder(prefs, id, tv), loadCategoryOrder(prefs, id, movies), loadCategoryOrder(prefs, id, series),
        loadHiddenCategories(prefs, id, tv), loadHiddenCategories(prefs, id, movies), loadHiddenCategories(prefs, id, series),
        loadHiddenItemIds(prefs, id, tv), loadHiddenItemIds(prefs, id, movies), loadHiddenItemIds(prefs, id, series),
        loadItemOrders(prefs, id, tv), loadItemOrders(prefs, id, movies), loadItemOrders(prefs, id, series),
        "", "", "", "", "manageCategories",
        channels,
        loadFavouriteIds(prefs, id, FAVOURITE_KIND_MOVIE),
        loadFavouriteIds(prefs, id, FAVOURITE_KIND_SERIES),
        loadProviderProfiles(prefs),
        id,
        loadProviderProfiles(prefs).firstOrNull { it.id == id }?.name.orEmpty(),
        { saveCategoryOrder(prefs, id, tv, it) }, { saveCategoryOrder(prefs, id, movies, it) }, { saveCategoryOrder(prefs, id, series, it) },
        { saveHiddenCategories(prefs, id, tv, it) }, { saveHiddenCategories(prefs, id, movies, it) }, { saveHiddenCategories(prefs, id, series, it) },
        { saveHiddenItemIds(prefs, id, tv, it) }, { saveHiddenItemIds(prefs, id, movies, it) }, { saveHiddenItemIds(prefs, id, series, it) },
        { saveItemOrders(prefs, id, tv, it) }, { saveItemOrders(prefs, id, movies, it) }, { saveItemOrders(prefs, id, series, it) },
        // The browse screens keep their own selected category and screen.
        {}, {}, {}, {}, {},
        { group, updated -> saveCustomMemberships(prefs, id, group, updated) },
        { group, updated -> saveCategoryOrder(prefs, id, group, updated) },
        { group, updated -> saveCustomCategories(prefs, id, group, updated) },
        { group, updated -> saveHiddenCategories(prefs, id, group, updated) },
        { group, updated -> saveHiddenItemIds(prefs, id, group, updated) },
        { group, updated -> saveItemOrders(prefs, id, group, updated) },
        { group, updated -> saveCategoryOrder(prefs, id, group, updated) },
        { provider, flagKey -> prefs.edit().putBoolean("${flagKey}_$provider", true).apply() }
    )
}
