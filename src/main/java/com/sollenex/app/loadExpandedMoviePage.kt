/*
 * Loads one page of up to 200 cached movies for an expanded category and returns the id/name
 * pairs, the loader's hasMore flag and how many items came back.
 */
package com.sollenex.app

import android.content.Context

internal fun loadExpandedMoviePage(
    selectedCategory: CustomCategoryDefinition?,
    context: Context,
    providerId: String,
    selectedCategoryItemIds: List<String>,
    offset: Int,
    providerCategory: String,
    favouriteMovieIds: Set<String>,
    savedMovieOrderByCategory: Map<String, List<String>>,
): Triple<List<Pair<String, String>>, Boolean, Int> {
    val result =
        if (selectedCategory != null) {
            loadCachedMovieCustomCategoryPage(
                context,
                providerId,
                selectedCategoryItemIds,
                "",
                offset,
                200,
            )
        } else {
            // Without a custom category, paging follows the saved order for this provider
            // category, or an empty order if none is saved, along with the favourite movie ids.
            loadCachedMoviePageWithSavedOrder(
                context,
                providerId,
                providerCategory,
                "",
                favouriteMovieIds,
                savedMovieOrderByCategory[providerCategory].orEmpty(),
                offset,
                200,
            )
        }
    return Triple(
        result.items
            .map
            {
                movie ->
                managedMovieItemId(movie) to movie.name
            },
        result.hasMore,
        result.items.size,
    )
}
