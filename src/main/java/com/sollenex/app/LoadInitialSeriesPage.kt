/*
 * Loads the first page of the cached "All" series category for a provider, with no search text.
 */
package com.sollenex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Reads the favourites state once, so later changes do not alter this load; starts at zero with a
 * 200-item page.
 */
private suspend fun loadInitialSeriesPage(
    context: Context,
    requestedProviderId: String,
    favouriteSeriesIds: MutableState<Set<String>>,
): CachedPage<IptvSeries> = loadCachedSeriesPage(
    context = context,
    providerId = requestedProviderId,
    category = "All",
    query = "",
    favouriteIds = favouriteSeriesIds.value,
    loadedCount = 0,
    pageSize = 200,
)
