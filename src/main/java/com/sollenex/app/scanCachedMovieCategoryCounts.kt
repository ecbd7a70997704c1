/*
 * Scans a provider's cached movie categories and returns only the per-category counts.
 */
package com.sollenex.app

import android.content.Context

internal fun scanCachedMovieCategoryCounts(
    context: Context,
    requestProviderId: String
): Map<String, Int> {
    return scanCachedMovieCategories(
        context = context,
        providerId = requestProviderId
    ).categoryCounts
}
