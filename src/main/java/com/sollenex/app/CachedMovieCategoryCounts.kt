/*
 * Returns the category counts from scanning one provider's cached movies.
 */
package com.sollenex.app

import android.content.Context

private suspend fun cachedMovieCategoryCounts(context: Context, updateProviderId: String): Map<String, Int> =
    scanCachedMovieCategories(context, updateProviderId).categoryCounts
