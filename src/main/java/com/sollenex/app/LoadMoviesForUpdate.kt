/*
 * Reloads the first page of up to 200 cached movies for a provider, using the selected category,
 * applied query and favourites.
 */
package com.sollenex.app

import android.content.Context

import androidx.compose.runtime.MutableState

private suspend fun loadMoviesForUpdate(
    context: Context,
    updateProviderId: String,
    appliedMovieSearchQuery: String,
    selectedMovieCategory: MutableState<String>,
    favouriteMovieIds: MutableState<Set<String>>
): List<IptvMovie> {
    // Because loadedCount is 0, any earlier paging offset is ignored, and only the items are kept.
    return loadCachedMoviePage(
        context = context,
        providerId = updateProviderId,
        category = selectedMovieCategory.value,
        query = appliedMovieSearchQuery,
        favouriteIds = favouriteMovieIds.value,
        loadedCount = 0,
        pageSize = 200
    ).items
}
