/*
 * Loads one page of up to 200 cached series for an expanded category and returns the id/name
 * pairs, the loader's hasMore flag and how many items came back.
 */
package com.sollenex.app

import android.content.Context

internal fun loadExpandedSeriesPage(
    selectedCategory: CustomCategoryDefinition?,
    context: Context,
    providerId: String,
    selectedCategoryItemIds: List<String>,
    offset: Int,
    providerCategory: String,
    favouriteSeriesIds: Set<String>,
    savedSeriesOrderByCategory: Map<String, List<String>>,
): Triple<List<Pair<String, String>>, Boolean, Int> {
    val result =
        if (selectedCategory != null) {
            // A selected custom category is paged through its own item ids instead of the provider
            // category.
            loadCachedSeriesCustomCategoryPage(
                context,
                providerId,
                selectedCategoryItemIds,
                "",
                offset,
                200,
            )
        } else {
            // A provider category with no saved order gets an empty order list, which is passed
            // along with the favourite series ids.
            loadCachedSeriesPageWithSavedOrder(
                context,
                providerId,
                providerCategory,
                "",
                favouriteSeriesIds,
                savedSeriesOrderByCategory[providerCategory].orEmpty(),
                offset,
                200,
            )
        }
    return Triple(
        result.items
            .map
            {
                series ->
                managedSeriesItemId(series) to series.name
            },
        result.hasMore,
        result.items.size,
    )
}
