/*
 * Loads favourite movies as the first page of the cached "Favourites" category, with no search
 * text.
 */
package com.sollenex.app

import android.content.Context

/**
 * Page size is at least 200 and never below the number of requested ids.
 */
internal suspend fun loadFavouriteMovies(
    context: Context,
    providerId: String,
    requestedIds: Set<String>,
): List<IptvMovie> = loadCachedMoviePage(
    context = context,
    providerId = providerId,
    category = "Favourites",
    query = "",
    favouriteIds = requestedIds,
    loadedCount = 0,
    pageSize = requestedIds.size.coerceAtLeast(200),
).items
