/*
 * Returns the category counts from scanning one provider's cached series.
 */
package com.sollenex.app

import android.content.Context

private suspend fun cachedSeriesCategoryCounts(context: Context, updateProviderId: String): Map<String, Int> =
    scanCachedSeriesCategories(context, updateProviderId).categoryCounts
