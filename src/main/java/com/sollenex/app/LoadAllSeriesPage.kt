/*
 * Fetches the first cached series page, at most 200 items, for category "All".
 */
package com.sollenex.app

import android.content.Context

import androidx.compose.runtime.MutableState

private suspend fun loadAllSeriesPage(
    context: Context,
    providerId: String,
    favouriteSeriesIds: MutableState<Set<String>>
): List<IptvSeries> {
    // The favourites set is read once, as it stands at call time.
    return loadCachedSeriesPage(context, providerId, "All", "", favouriteSeriesIds.value, loadedCount = 0, pageSize = 200).items
}
