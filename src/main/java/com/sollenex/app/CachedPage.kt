/*
 * One cached page of items, with hasMore showing whether further pages follow.
 */
package com.sollenex.app

data class CachedPage<T>(
    val items: List<T>,
    val hasMore: Boolean,
)
