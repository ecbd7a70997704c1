/*
 * Holds the state that the category-management screen reads and edits, seeded from constructor
 * values, and passes each change to callbacks supplied by the caller. Each editable setting lives
 * in a private backing var. Public var properties update that var first and then call the matching
 * write callback. Custom definitions and memberships are read-only from outside and change only
 * through the save...ForGroup methods, which run their persistence action before updating the
 * local copy. The key-based save methods only forward to their action and leave every cached value
 * untouched.
 */
package com.sollenex.app

import android.content.SharedPreferences

/**
 * Provider category lists, channels, favourites and profiles are fixed for the bridge's lifetime.
 * Each ...Initial parameter only seeds a backing field and is not kept itself.
 */
internal class ManageCategoriesRouteBridge(
    val prefs: SharedPreferences,
    val allTvCategories: List<String>,
    val allMovieCategories: List<String>,
    val allSeriesCategories: List<String>,
    customTvCategoriesInitial: List<CustomCategoryDefinition>,
    customMovieCategoriesInitial: List<CustomCategoryDefinition>,
    customSeriesCategoriesInitial: List<CustomCategoryDefinition>,
    customTvMembershipsInitial: Map<String, List<String>>,
    customMovieMembershipsInitial: Map<String, List<String>>,
    customSeriesMembershipsInitial: Map<String, List<String>>,
    tvCategoryOrderInitial: List<String>,
    movieCategoryOrderInitial: List<String>,
    seriesCategoryOrderInitial: List<String>,
    hiddenTvCategoriesInitial: Set<String>,
    hiddenMovieCategoriesInitial: Set<String>,
    hiddenSeriesCategoriesInitial: Set<String>,
    hiddenChannelIdsInitial: Set<String>,
    hiddenMovieIdsInitial: Set<String>,
    hiddenSeriesIdsInitial: Set<String>,
    tvItemOrdersInitial: Map<String, List<String>>,
    movieItemOrdersInitial: Map<String, List<String>>,
    seriesItemOrdersInitial: Map<String, List<String>>,
    selectedCategoryInitial: String,
    selectedMovieCategoryInitial: String,
    selectedSeriesCategoryInitial: String,
    selectedTvGuideCategoryInitial: String,
    currentScreenInitial: String,
    val channels: List<IptvChannel>,
    val favouriteMovieIds: Set<String>,
    val favouriteSeriesIds: Set<String>,
    val providerProfiles: List<ProviderProfile>,
    val activeProviderId: String,
    val loginProviderName: String,
    private val writeTvCategoryOrder: (List<String>) -> Unit,
    private val writeMovieCategoryOrder: (List<String>) -> Unit,
    private val writeSeriesCategoryOrder: (List<String>) -> Unit,
    private val writeHiddenTvCategories: (Set<String>) -> Unit,
    private val writeHiddenMovieCategories: (Set<String>) -> Unit,
    private val writeHiddenSeriesCategories: (Set<String>) -> Unit,
    private val writeHiddenChannelIds: (Set<String>) -> Unit,
    private val writeHiddenMovieIds: (Set<String>) -> Unit,
    private val writeHiddenSeriesIds: (Set<String>) -> Unit,
    private val writeTvItemOrders: (Map<String, List<String>>) -> Unit,
    private val writeMovieItemOrders: (Map<String, List<String>>) -> Unit,
    private val writeSeriesItemOrders: (Map<String, List<String>>) -> Unit,
    private val writeSelectedCategory: (String) -> Unit,
    private val writeSelectedMovieCategory: (String) -> Unit,
    private val writeSelectedSeriesCategory: (String) -> Unit,
    private val writeSelectedTvGuideCategory: (String) -> Unit,
    private val writeCurrentScreen: (String) -> Unit,
    private val saveCustomMembershipsForGroupAction: (String, Map<String, List<String>>) -> Unit,
    private val saveCategoryOrderForGroupAction: (String, List<String>) -> Unit,
    private val saveCustomDefinitionsForGroupAction: (String, List<CustomCategoryDefinition>) -> Unit,
    private val saveHiddenCategorySetAction: (String, Set<String>) -> Unit,
    private val saveHiddenItemIdSetAction: (String, Set<String>) -> Unit,
    private val saveItemOrderMapAction: (String, Map<String, List<String>>) -> Unit,
    private val saveCategoryOrderAction: (String, List<String>) -> Unit,
    private val markProviderCategoryOrderManuallyMovedAction: (String, String) -> Unit
) {
    // These backing fields are what the getters return, so reads reflect only changes made through
    // this bridge's setters and group save methods. Nothing in this class reloads them from prefs.
    private var customTvCategoriesValue = customTvCategoriesInitial
    private var customMovieCategoriesValue = customMovieCategoriesInitial
    private var customSeriesCategoriesValue = customSeriesCategoriesInitial
    private var customTvMembershipsValue = customTvMembershipsInitial
    private var customMovieMembershipsValue = customMovieMembershipsInitial
    private var customSeriesMembershipsValue = customSeriesMembershipsInitial
    private var tvCategoryOrderValue = tvCategoryOrderInitial
    private var movieCategoryOrderValue = movieCategoryOrderInitial
    private var seriesCategoryOrderValue = seriesCategoryOrderInitial
    private var hiddenTvCategoriesValue = hiddenTvCategoriesInitial
    private var hiddenMovieCategoriesValue = hiddenMovieCategoriesInitial
    private var hiddenSeriesCategoriesValue = hiddenSeriesCategoriesInitial
    private var hiddenChannelIdsValue = hiddenChannelIdsInitial
    private var hiddenMovieIdsValue = hiddenMovieIdsInitial
    private var hiddenSeriesIdsValue = hiddenSeriesIdsInitial
    private var tvItemOrdersValue = tvItemOrdersInitial
    private var movieItemOrdersValue = movieItemOrdersInitial
    private var seriesItemOrdersValue = seriesItemOrdersInitial
    private var selectedCategoryValue = selectedCategoryInitial
    private var selectedMovieCategoryValue = selectedMovieCategoryInitial
    private var selectedSeriesCategoryValue = selectedSeriesCategoryInitial
    private var selectedTvGuideCategoryValue = selectedTvGuideCategoryInitial
    private var currentScreenValue = currentScreenInitial

    // These have no setters. The definition lists change only through
    // saveCustomDefinitionsForGroup, and the membership maps only through
    // saveCustomMembershipsForGroup.
    val customTvCategories: List<CustomCategoryDefinition> get() = customTvCategoriesValue
    val customMovieCategories: List<CustomCategoryDefinition> get() = customMovieCategoriesValue
    val customSeriesCategories: List<CustomCategoryDefinition> get() = customSeriesCategoriesValue
    val customTvMemberships: Map<String, List<String>> get() = customTvMembershipsValue
    val customMovieMemberships: Map<String, List<String>> get() = customMovieMembershipsValue
    val customSeriesMemberships: Map<String, List<String>> get() = customSeriesMembershipsValue
    // Every setter stores the value before calling its write callback, so the getter already
    // returns the new value even if the callback throws. There is no equality check, so assigning
    // the current value still calls the callback.
    var tvCategoryOrder: List<String>
        get() = tvCategoryOrderValue
        set(value) { tvCategoryOrderValue = value; writeTvCategoryOrder(value) }
    var movieCategoryOrder: List<String>
        get() = movieCategoryOrderValue
        set(value) { movieCategoryOrderValue = value; writeMovieCategoryOrder(value) }
    var seriesCategoryOrder: List<String>
        get() = seriesCategoryOrderValue
        set(value) { seriesCategoryOrderValue = value; writeSeriesCategoryOrder(value) }
    var hiddenTvCategories: Set<String>
        get() = hiddenTvCategoriesValue
        set(value) { hiddenTvCategoriesValue = value; writeHiddenTvCategories(value) }
    var hiddenMovieCategories: Set<String>
        get() = hiddenMovieCategoriesValue
        set(value) { hiddenMovieCategoriesValue = value; writeHiddenMovieCategories(value) }
    var hiddenSeriesCategories: Set<String>
        get() = hiddenSeriesCategoriesValue
        set(value) { hiddenSeriesCategoriesValue = value; writeHiddenSeriesCategories(value) }
    var hiddenChannelIds: Set<String>
        get() = hiddenChannelIdsValue
        set(value) { hiddenChannelIdsValue = value; writeHiddenChannelIds(value) }
    var hiddenMovieIds: Set<String>
        get() = hiddenMovieIdsValue
        set(value) { hiddenMovieIdsValue = value; writeHiddenMovieIds(value) }
    var hiddenSeriesIds: Set<String>
        get() = hiddenSeriesIdsValue
        set(value) { hiddenSeriesIdsValue = value; writeHiddenSeriesIds(value) }
    var tvItemOrders: Map<String, List<String>>
        get() = tvItemOrdersValue
        set(value) { tvItemOrdersValue = value; writeTvItemOrders(value) }
    var movieItemOrders: Map<String, List<String>>
        get() = movieItemOrdersValue
        set(value) { movieItemOrdersValue = value; writeMovieItemOrders(value) }
    var seriesItemOrders: Map<String, List<String>>
        get() = seriesItemOrdersValue
        set(value) { seriesItemOrdersValue = value; writeSeriesItemOrders(value) }
    // The four selected-category values and currentScreen are plain strings with no validation.
    // Any string is stored and written as given.
    var selectedCategory: String
        get() = selectedCategoryValue
        set(value) { selectedCategoryValue = value; writeSelectedCategory(value) }
    var selectedMovieCategory: String
        get() = selectedMovieCategoryValue
        set(value) { selectedMovieCategoryValue = value; writeSelectedMovieCategory(value) }
    var selectedSeriesCategory: String
        get() = selectedSeriesCategoryValue
        set(value) { selectedSeriesCategoryValue = value; writeSelectedSeriesCategory(value) }
    var selectedTvGuideCategory: String
        get() = selectedTvGuideCategoryValue
        set(value) { selectedTvGuideCategoryValue = value; writeSelectedTvGuideCategory(value) }
    var currentScreen: String
        get() = currentScreenValue
        set(value) { currentScreenValue = value; writeCurrentScreen(value) }

    // Group matching is exact and case-sensitive. "MOVIES" and "SERIES" pick their lists, and
    // anything else falls back to TV; "movies", "LIVE" or "" all return the TV definitions.
    fun customDefinitionsForGroup(group: String): List<CustomCategoryDefinition> = when (group) {
        "MOVIES" -> customMovieCategoriesValue
        "SERIES" -> customSeriesCategoriesValue
        else -> customTvCategoriesValue
    }

    // Returns the fixed constructor lists using the same group mapping, so an unknown group yields
    // allTvCategories.
    fun providerCategoriesForGroup(group: String): List<String> = when (group) {
        "MOVIES" -> allMovieCategories
        "SERIES" -> allSeriesCategories
        else -> allTvCategories
    }

    // Returns the cached map for the group. Any group other than "MOVIES" or "SERIES" reads the TV
    // memberships.
    fun customMembershipsForGroup(group: String): Map<String, List<String>> = when (group) {
        "MOVIES" -> customMovieMembershipsValue
        "SERIES" -> customSeriesMembershipsValue
        else -> customTvMembershipsValue
    }

    // The action runs before the local assignment, the reverse of the property setters. If it
    // throws, the cached memberships keep their old value. Unknown groups overwrite the TV
    // memberships.
    fun saveCustomMembershipsForGroup(group: String, updated: Map<String, List<String>>) {
        saveCustomMembershipsForGroupAction(group, updated)
        when (group) {
            "MOVIES" -> customMovieMembershipsValue = updated
            "SERIES" -> customSeriesMembershipsValue = updated
            else -> customTvMembershipsValue = updated
        }
    }

    // Reads the same backing fields as the tvCategoryOrder, movieCategoryOrder and
    // seriesCategoryOrder getters. A group save below is therefore visible through those
    // properties as well.
    fun currentCategoryOrderForGroup(group: String): List<String> = when (group) {
        "MOVIES" -> movieCategoryOrderValue
        "SERIES" -> seriesCategoryOrderValue
        else -> tvCategoryOrderValue
    }

    // Updates the shared backing field but never calls writeTvCategoryOrder or its movie and
    // series counterparts. Persistence here depends only on saveCategoryOrderForGroupAction. For
    // example, saveCategoryOrderForGroup("LIVE", x) makes tvCategoryOrder return x without calling
    // the TV write callback.
    fun saveCategoryOrderForGroup(group: String, updated: List<String>) {
        saveCategoryOrderForGroupAction(group, updated)
        when (group) {
            "MOVIES" -> movieCategoryOrderValue = updated
            "SERIES" -> seriesCategoryOrderValue = updated
            else -> tvCategoryOrderValue = updated
        }
    }

    // Follows the same order as the other group saves: persist first, then replace the cached
    // definitions for "MOVIES", "SERIES" or, for any other group, TV.
    fun saveCustomDefinitionsForGroup(group: String, updated: List<CustomCategoryDefinition>) {
        saveCustomDefinitionsForGroupAction(group, updated)
        when (group) {
            "MOVIES" -> customMovieCategoriesValue = updated
            "SERIES" -> customSeriesCategoriesValue = updated
            else -> customTvCategoriesValue = updated
        }
    }

    // Only forwards the key and set. hiddenTvCategories, hiddenMovieCategories and
    // hiddenSeriesCategories are not touched, so their getters keep the earlier value after this
    // call.
    fun saveHiddenCategorySet(key: String, updated: Set<String>) {
        saveHiddenCategorySetAction(key, updated)
    }

    // Forward-only like the other key-based saves. The hidden channel, movie and series ID
    // properties keep their cached sets after this call.
    fun saveHiddenItemIdSet(key: String, updated: Set<String>) {
        saveHiddenItemIdSetAction(key, updated)
    }

    // Passes the map straight to the action. The tvItemOrders, movieItemOrders and
    // seriesItemOrders getters are not updated here.
    fun saveItemOrderMap(key: String, updated: Map<String, List<String>>) {
        saveItemOrderMapAction(key, updated)
    }

    // Unlike saveCategoryOrderForGroup, this takes a raw key and changes none of the cached
    // category orders. It only calls the action.
    fun saveCategoryOrder(key: String, updated: List<String>) {
        saveCategoryOrderAction(key, updated)
    }

    // Passes the provider ID and flag key to the action unchanged. The bridge keeps no record of
    // the flag, so nothing here can be read back afterwards.
    fun markProviderCategoryOrderManuallyMoved(providerId: String, flagKey: String) {
        markProviderCategoryOrderManuallyMovedAction(providerId, flagKey)
    }
}
