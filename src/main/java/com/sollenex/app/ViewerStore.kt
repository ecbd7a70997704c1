package com.sollenex.app

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

// Favourites and recently watched, per provider, in the one preferences file (SOLLENEX_PREFS).
const val FAVOURITE_KIND_LIVE = "live"
const val FAVOURITE_KIND_MOVIE = "movie"
const val FAVOURITE_KIND_SERIES = "series"
val FAVOURITE_KINDS = listOf(FAVOURITE_KIND_LIVE, FAVOURITE_KIND_MOVIE, FAVOURITE_KIND_SERIES)

private const val RECENT_ITEMS_LIMIT = 100

private fun favouritesKey(providerId: String, kind: String) = "favourites_${kind}_$providerId"
private fun recentItemsKey(providerId: String) = "recent_items_$providerId"

// The managed*ItemId values of the provider's favourites of one kind.
fun loadFavouriteIds(prefs: SharedPreferences, providerId: String, kind: String): Set<String> =
    prefs.getStringSet(favouritesKey(providerId, kind), null)?.toSet() ?: emptySet()

// Adds the item if it is not a favourite, removes it if it is; returns the new set.
fun toggleFavouriteId(prefs: SharedPreferences, providerId: String, kind: String, itemId: String): Set<String> {
    val current = loadFavouriteIds(prefs, providerId, kind)
    val next = if (itemId in current) current - itemId else current + itemId
    prefs.edit().putStringSet(favouritesKey(providerId, kind), next).apply()
    return next
}

// The same playback is one entry: its dedupeKey, or its url when it has none.
internal fun RecentItem.identity(): String = dedupeKey.ifBlank { url }

// Newest first.
fun loadRecentItems(prefs: SharedPreferences, providerId: String): List<RecentItem> {
    val array = JSONArray(prefs.getString(recentItemsKey(providerId), null) ?: "[]")
    return (0 until array.length()).map { index ->
        val item = array.getJSONObject(index)
        RecentItem(
            title = item.optString("title"), url = item.optString("url"), type = item.optString("type"),
            subtitle = item.optString("subtitle"), image = item.optString("image"), isPoster = item.optBoolean("isPoster"),
            dedupeKey = item.optString("dedupeKey"), providerId = item.optString("providerId"),
            streamId = item.optString("streamId"), extension = item.optString("extension"),
            catchUpStart = item.optString("catchUpStart"), catchUpDurationMinutes = item.optInt("catchUpDurationMinutes")
        )
    }
}

/**
 * Puts the item first in its provider's history; an earlier entry of the same playback is dropped.
 * Returns the new history.
 */
fun recordRecentItem(prefs: SharedPreferences, item: RecentItem): List<RecentItem> {
    val items = (listOf(item) + loadRecentItems(prefs, item.providerId).filter { it.identity() != item.identity() })
        .take(RECENT_ITEMS_LIMIT)
    val array = JSONArray()
    items.forEach {
        array.put(
            JSONObject().put("title", it.title).put("url", it.url).put("type", it.type).put("subtitle", it.subtitle)
                .put("image", it.image).put("isPoster", it.isPoster).put("dedupeKey", it.dedupeKey)
                .put("providerId", it.providerId).put("streamId", it.streamId).put("extension", it.extension)
                .put("catchUpStart", it.catchUpStart).put("catchUpDurationMinutes", it.catchUpDurationMinutes)
        )
    }
    prefs.edit().putString(recentItemsKey(item.providerId), array.toString()).apply()
    return items
}

// Empties the provider's favourites of every kind.
fun clearFavouriteIds(prefs: SharedPreferences, providerId: String) {
    val editor = prefs.edit()
    FAVOURITE_KINDS.forEach { editor.remove(favouritesKey(providerId, it)) }
    editor.apply()
}

// Empties the provider's viewing history.
fun clearRecentItems(prefs: SharedPreferences, providerId: String) {
    prefs.edit().remove(recentItemsKey(providerId)).apply()
}
