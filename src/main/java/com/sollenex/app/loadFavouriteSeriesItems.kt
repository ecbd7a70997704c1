/*
 * Fetches cached series for the requested ids through the "Favourites" category, passing those ids
 * as favouriteIds.
 */
package com.sollenex.app

import android.content.Context

internal fun loadFavouriteSeriesItems(
    context: Context,
    providerId: String,
    requestedIds: Set<String>
): List<IptvSeries> {
    // Page size is the id count but at least 200: 350 ids gives 350, 12 ids gives 200.
    return loadCachedSeriesPage(
        context = context,
        providerId = providerId,
        category = "Favourites",
        query = "",
        favouriteIds = requestedIds,
        loadedCount = 0,
        pageSize = requestedIds.size.coerceAtLeast(200)
    ).items
}
