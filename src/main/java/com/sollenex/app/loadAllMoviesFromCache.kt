/*
 * Reads one cached movie page for a provider, using the "All" category, an empty query and the
 * current favourite ids.
 */
package com.sollenex.app

import android.content.Context

import androidx.compose.runtime.MutableState

internal fun loadAllMoviesFromCache(
    context: Context,
    requestProviderId: String,
    favouriteMovieIds: MutableState<Set<String>>
): List<IptvMovie> {
    // Only the items are kept, and starting at loadedCount 0 with pageSize 200 asks for a single
    // first page.
    return loadCachedMoviePage(
        context = context,
        providerId = requestProviderId,
        category = "All",
        query = "",
        favouriteIds = favouriteMovieIds.value,
        loadedCount = 0,
        pageSize = 200
    ).items
}
