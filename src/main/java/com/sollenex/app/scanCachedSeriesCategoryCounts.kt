/*
 * Scans a provider's cached series categories and returns only the per-category counts.
 */
package com.sollenex.app

import android.content.Context

internal fun scanCachedSeriesCategoryCounts(
    context: Context,
    requestProviderId: String
): Map<String, Int> {
    return scanCachedSeriesCategories(
        context = context,
        providerId = requestProviderId
    ).categoryCounts
}
