/*
 * Loads the first page of the cached "All" movie category for a provider, with no search text.
 */
package com.sollenex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Reads the favourites state once, so later changes do not alter this load; starts at zero with a
 * 200-item page.
 */
private suspend fun loadInitialMoviePage(
    context: Context,
    requestedProviderId: String,
    favouriteMovieIds: MutableState<Set<String>>,
): CachedPage<IptvMovie> = loadCachedMoviePage(
    context = context,
    providerId = requestedProviderId,
    category = "All",
    query = "",
    favouriteIds = favouriteMovieIds.value,
    loadedCount = 0,
    pageSize = 200,
)
