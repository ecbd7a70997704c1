/*
 * Reloads the first page of up to 200 cached series for a provider, using the selected category,
 * applied query and favourites.
 */
package com.sollenex.app

import android.content.Context

import androidx.compose.runtime.MutableState

private suspend fun loadSeriesForUpdate(
    context: Context,
    updateProviderId: String,
    appliedSeriesSearchQuery: String,
    selectedSeriesCategory: MutableState<String>,
    favouriteSeriesIds: MutableState<Set<String>>
): List<IptvSeries> {
    // Because loadedCount is 0, any earlier paging offset is ignored, and only the page's items
    // are returned.
    return loadCachedSeriesPage(
        context = context,
        providerId = updateProviderId,
        category = selectedSeriesCategory.value,
        query = appliedSeriesSearchQuery,
        favouriteIds = favouriteSeriesIds.value,
        loadedCount = 0,
        pageSize = 200
    ).items
}
