/*
 * Returns the cached series category summary for a provider by scanning its cached series
 * categories.
 */
package com.sollenex.app

import android.content.Context

private suspend fun seriesCategorySummary(
    context: Context,
    requestedProviderId: String,
): CachedCategorySummary = scanCachedSeriesCategories(context, requestedProviderId)
