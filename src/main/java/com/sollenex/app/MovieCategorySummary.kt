/*
 * Returns the cached movie category summary for a provider by scanning its cached movie
 * categories.
 */
package com.sollenex.app

import android.content.Context

private suspend fun movieCategorySummary(
    context: Context,
    requestedProviderId: String,
): CachedCategorySummary = scanCachedMovieCategories(context, requestedProviderId)
