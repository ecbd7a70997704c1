/*
 * Reloads the movie list from its start for an already applied search query by passing every state
 * holder through to loadMoviePage. The MutableState objects are handed over as they are, so
 * loadMoviePage reads and writes the caller's loading flag, generation counter, list, paging and
 * status state directly.
 */
package com.sollenex.app

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun loadAppliedMoviePage(
    appliedMovieSearchQuery: String,
    activeProviderId: MutableState<String?>,
    isMoviePageLoading: MutableState<Boolean>,
    moviePageLoadGeneration: MutableState<Int>,
    selectedMovieCategory: MutableState<String>,
    movies: MutableState<List<IptvMovie>>,
    context: Context,
    customMovieCategories: MutableState<List<CustomCategoryDefinition>>,
    customMovieMemberships: MutableState<Map<String, List<String>>>,
    favouriteMovieIds: MutableState<Set<String>>,
    movieItemOrders: MutableState<Map<String, List<String>>>,
    movieHasMore: MutableState<Boolean>,
    movieTotalAvailable: MutableState<Int>,
    movieStatusMessage: MutableState<String>
) {
    // append = false asks for a fresh first page instead of extending the current list; the
    // arguments are positional, so their order must match loadMoviePage's parameters.
    loadMoviePage(
        appliedMovieSearchQuery,
        activeProviderId,
        isMoviePageLoading,
        moviePageLoadGeneration,
        selectedMovieCategory,
        movies,
        context,
        customMovieCategories,
        customMovieMemberships,
        favouriteMovieIds,
        movieItemOrders,
        movieHasMore,
        movieTotalAvailable,
        movieStatusMessage,
        append = false
    )
}
