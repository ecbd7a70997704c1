/*
 * Cached snapshot of a total count plus a count for each string category key.
 */
package com.sollenex.app

data class CachedCategorySummary(
    val totalCount: Int,
    val categoryCounts: Map<String, Int>,
)
