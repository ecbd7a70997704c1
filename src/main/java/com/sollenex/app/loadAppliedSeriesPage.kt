/*
 * Reloads the series list from its start for an already applied search query by forwarding all
 * state holders to loadSeriesPage. The MutableState objects are handed over as they are, so
 * loadSeriesPage updates the caller's loading flag, generation counter, list, paging and status
 * state directly.
 */
package com.sollenex.app

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun loadAppliedSeriesPage(
    appliedSeriesSearchQuery: String,
    activeProviderId: MutableState<String?>,
    isSeriesPageLoading: MutableState<Boolean>,
    seriesPageLoadGeneration: MutableState<Int>,
    selectedSeriesCategory: MutableState<String>,
    seriesList: MutableState<List<IptvSeries>>,
    context: Context,
    customSeriesCategories: MutableState<List<CustomCategoryDefinition>>,
    customSeriesMemberships: MutableState<Map<String, List<String>>>,
    favouriteSeriesIds: MutableState<Set<String>>,
    seriesItemOrders: MutableState<Map<String, List<String>>>,
    seriesHasMore: MutableState<Boolean>,
    seriesTotalAvailable: MutableState<Int>,
    seriesStatusMessage: MutableState<String>
) {
    // append = false requests a fresh first page rather than adding to the existing list; the
    // arguments are positional, so they must stay in loadSeriesPage's parameter order.
    loadSeriesPage(
        appliedSeriesSearchQuery,
        activeProviderId,
        isSeriesPageLoading,
        seriesPageLoadGeneration,
        selectedSeriesCategory,
        seriesList,
        context,
        customSeriesCategories,
        customSeriesMemberships,
        favouriteSeriesIds,
        seriesItemOrders,
        seriesHasMore,
        seriesTotalAvailable,
        seriesStatusMessage,
        append = false
    )
}
