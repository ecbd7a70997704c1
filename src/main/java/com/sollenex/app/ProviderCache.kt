/*
 * Keeps each provider's last loaded playlist on disk as one JSON array per kind, and serves pages
 * and category counts from it. writeCachedPlaylist turns the model lists into rows through
 * writeCache, and the loadCached* functions turn rows back into models through readCache. The page
 * functions build on those loaders: they filter by category and query, may reorder by a saved
 * order, then cut one page. Nothing is held in memory, so every load, page or scan reads and
 * parses the whole file again.
 */
package com.sollenex.app

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

// A provider's playlist as last loaded, one JSON file a kind under files/provider_cache/<id>/.
private fun cacheFile(context: Context, providerId: String, kind: String): File =
    File(context.filesDir, "provider_cache/${providerId.replace(Regex("[^A-Za-z0-9_-]"), "_")}/$kind.json")

/**
 * Creates the provider's directory first, because the first write for a provider finds none; a
 * failure in writeText propagates before the rename is tried.
 */
private fun writeCache(context: Context, providerId: String, kind: String, rows: List<JSONObject>) {
    val file = cacheFile(context, providerId, kind)
    file.parentFile?.mkdirs()
    // The temporary file sits beside the target, so the rename never leaves that directory.
    val temporary = File(file.path + ".tmp")
    temporary.writeText(JSONArray(rows).toString())
    // The rename replaces the old cache whole, so a reader never sees half a file.
    if (!temporary.renameTo(file)) error("could not write the $kind cache")
}

/**
 * A kind never written reads as an empty list, so an unloaded provider looks the same as an empty
 * one. Text that is not a JSON array of objects throws JSONException.
 */
private fun readCache(context: Context, providerId: String, kind: String): List<JSONObject> {
    val file = cacheFile(context, providerId, kind)
    if (!file.isFile) return emptyList()
    val array = JSONArray(file.readText())
    return (0 until array.length()).map(array::getJSONObject)
}

/**
 * The four kinds are written one after another, each replaced whole; if a later write throws, the
 * earlier kinds already hold the new playlist. Leaving episodes at its default writes an empty
 * episodes file over any previous one.
 */
fun writeCachedPlaylist(
    context: Context,
    providerId: String,
    channels: List<IptvChannel>,
    movies: List<IptvMovie>,
    series: List<IptvSeries>,
    episodes: Map<String, List<IptvEpisode>> = emptyMap()
) {
    writeCache(context, providerId, "channels", channels.map {
        JSONObject().put("name", it.name).put("url", it.url).put("group", it.group).put("streamId", it.streamId)
            .put("categoryId", it.categoryId).put("logo", it.logo).put("epgChannelId", it.epgChannelId)
            .put("hasCatchUp", it.hasCatchUp).put("catchUpStreamId", it.catchUpStreamId)
    })
    writeCache(context, providerId, "movies", movies.map {
        JSONObject().put("name", it.name).put("url", it.url).put("streamId", it.streamId).put("group", it.group)
            .put("image", it.image).put("rating", it.rating)
    })
    writeCache(context, providerId, "series", series.map {
        JSONObject().put("name", it.name).put("seriesId", it.seriesId).put("group", it.group).put("image", it.image)
            .put("plot", it.plot).put("rating", it.rating)
    })
    // All series' episodes share one flat array, and each row carries its seriesItemId so that
    // loadCachedEpisodes can pick them out again.
    writeCache(context, providerId, "episodes", episodes.flatMap { (seriesItemId, list) ->
        list.map {
            JSONObject().put("seriesItemId", seriesItemId).put("episodeId", it.episodeId).put("url", it.url).put("season", it.season)
                .put("episodeNumber", it.episodeNumber).put("title", it.title).put("image", it.image)
        }
    })
}

// The episodes a playlist itself listed for one series (M3U SxxEyy entries), in playlist order.
fun loadCachedEpisodes(context: Context, providerId: String, seriesItemId: String): List<IptvEpisode> =
    readCache(context, providerId, "episodes").filter { it.optString("seriesItemId") == seriesItemId }.map {
        // Keys missing from a row read back as "", so older or partial rows still load.
        IptvEpisode(
            episodeId = it.optString("episodeId"), url = it.optString("url"), season = it.optString("season"),
            episodeNumber = it.optString("episodeNumber"), title = it.optString("title"), image = it.optString("image")
        )
    }

fun loadCachedChannels(context: Context, providerId: String): List<IptvChannel> =
    readCache(context, providerId, "channels").map {
        // A missing hasCatchUp reads as false, so that channel is not counted as catch-up on the
        // home screen.
        IptvChannel(
            name = it.optString("name"), url = it.optString("url"), group = it.optString("group"),
            streamId = it.optString("streamId"), categoryId = it.optString("categoryId"), logo = it.optString("logo"),
            epgChannelId = it.optString("epgChannelId"), hasCatchUp = it.optBoolean("hasCatchUp"),
            catchUpStreamId = it.optString("catchUpStreamId")
        )
    }

internal fun loadCachedMovies(context: Context, providerId: String): List<IptvMovie> =
    readCache(context, providerId, "movies").map {
        IptvMovie(
            name = it.optString("name"), url = it.optString("url"), streamId = it.optString("streamId"),
            group = it.optString("group"), image = it.optString("image"), rating = it.optString("rating")
        )
    }

internal fun loadCachedSeries(context: Context, providerId: String): List<IptvSeries> =
    readCache(context, providerId, "series").map {
        IptvSeries(
            name = it.optString("name"), seriesId = it.optString("seriesId"), group = it.optString("group"),
            image = it.optString("image"), plot = it.optString("plot"), rating = it.optString("rating")
        )
    }

// The id that favourites, saved orders and custom categories keep for an item.
fun managedChannelItemId(channel: IptvChannel): String = channel.streamId.ifBlank { channel.url }
/**
 * For example, a movie with a blank streamId is keyed by its url, so its favourite is lost if the
 * url changes.
 */
fun managedMovieItemId(movie: IptvMovie): String = movie.streamId.ifBlank { movie.url }
/**
 * Two series with a blank seriesId and the same name share one id.
 */
fun managedSeriesItemId(series: IptvSeries): String = series.seriesId.ifBlank { series.name }

// A blank group is shown as its own category.
private fun categoryOf(group: String): String = group.ifBlank { "Uncategorised" }

/**
 * "All" keeps every item, "Favourites" the favourite ids, any other name its group; the query then
 * keeps names that contain it, ignoring case.
 */
private fun <T> List<T>.inCategory(category: String, query: String, favouriteIds: Set<String>, id: (T) -> String, group: (T) -> String, name: (T) -> String): List<T> =
    filter {
        // "All" and "Favourites" are checked before groups, so a provider group with either name
        // can never be chosen by itself.
        when (category) {
            "All" -> true
            "Favourites" -> id(it) in favouriteIds
            else -> categoryOf(group(it)) == category
        } && (query.isBlank() || name(it).contains(query.trim(), ignoreCase = true))
    }

/**
 * Example: with 45 items, loadedCount 20 and pageSize 20, the page holds items 20 to 39 and the
 * flag is true, since 45 > 40; with loadedCount 40 it holds five items and the flag is false.
 */
private fun <T> List<T>.page(loadedCount: Int, pageSize: Int): CachedPage<T> =
    CachedPage(drop(loadedCount).take(pageSize), size > loadedCount + pageSize)

// Items named in the saved order come first, in that order; the rest keep the provider's order.
private fun <T> List<T>.inSavedOrder(savedOrder: List<String>, id: (T) -> String): List<T> {
    // If an id appears twice in savedOrder, its later index wins. Example: savedOrder [b, a] and
    // items [a, c, b] give positions b=0 and a=1. c gets Int.MAX_VALUE, so the result is [b, a,
    // c]; sortedBy is stable, so unlisted items keep their relative order.
    val position = savedOrder.withIndex().associate { it.value to it.index }
    return sortedBy { position[id(it)] ?: Int.MAX_VALUE }
}

// The custom category's members in its own order, less those the cache no longer holds.
private fun <T> List<T>.members(itemIds: List<String>, query: String, id: (T) -> String, name: (T) -> String): List<T> {
    // When two cached items share an id, only the last is kept; an id listed twice in itemIds
    // yields that item twice.
    val byId = associateBy(id)
    return itemIds.mapNotNull(byId::get).filter { query.isBlank() || name(it).contains(query.trim(), ignoreCase = true) }
}

/**
 * The cache is read and filtered again for every page, so loadedCount is an offset into the
 * filtered list.
 */
fun loadCachedMoviePage(context: Context, providerId: String, category: String, query: String, favouriteIds: Set<String>, loadedCount: Int, pageSize: Int): CachedPage<IptvMovie> =
    loadCachedMovies(context, providerId)
        .inCategory(category, query, favouriteIds, ::managedMovieItemId, IptvMovie::group, IptvMovie::name)
        .page(loadedCount, pageSize)

fun loadCachedSeriesPage(context: Context, providerId: String, category: String, query: String, favouriteIds: Set<String>, loadedCount: Int, pageSize: Int): CachedPage<IptvSeries> =
    loadCachedSeries(context, providerId)
        .inCategory(category, query, favouriteIds, ::managedSeriesItemId, IptvSeries::group, IptvSeries::name)
        .page(loadedCount, pageSize)

/**
 * The saved order is applied after filtering and before paging, so successive pages follow one
 * ordering.
 */
fun loadCachedMoviePageWithSavedOrder(context: Context, providerId: String, category: String, query: String, favouriteIds: Set<String>, savedOrder: List<String>, loadedCount: Int, pageSize: Int): CachedPage<IptvMovie> =
    loadCachedMovies(context, providerId)
        .inCategory(category, query, favouriteIds, ::managedMovieItemId, IptvMovie::group, IptvMovie::name)
        .inSavedOrder(savedOrder, ::managedMovieItemId)
        .page(loadedCount, pageSize)

fun loadCachedSeriesPageWithSavedOrder(context: Context, providerId: String, category: String, query: String, favouriteIds: Set<String>, savedOrder: List<String>, loadedCount: Int, pageSize: Int): CachedPage<IptvSeries> =
    loadCachedSeries(context, providerId)
        .inCategory(category, query, favouriteIds, ::managedSeriesItemId, IptvSeries::group, IptvSeries::name)
        .inSavedOrder(savedOrder, ::managedSeriesItemId)
        .page(loadedCount, pageSize)

/**
 * Membership comes only from itemIds: favourites and groups play no part, and the query still
 * filters by name.
 */
fun loadCachedMovieCustomCategoryPage(context: Context, providerId: String, itemIds: List<String>, query: String, loadedCount: Int, pageSize: Int): CachedPage<IptvMovie> =
    loadCachedMovies(context, providerId).members(itemIds, query, ::managedMovieItemId, IptvMovie::name).page(loadedCount, pageSize)

fun loadCachedSeriesCustomCategoryPage(context: Context, providerId: String, itemIds: List<String>, query: String, loadedCount: Int, pageSize: Int): CachedPage<IptvSeries> =
    loadCachedSeries(context, providerId).members(itemIds, query, ::managedSeriesItemId, IptvSeries::name).page(loadedCount, pageSize)

/**
 * Each movie falls into exactly one category, with blank groups counted under "Uncategorised", so
 * the per-category counts add up to the total.
 */
fun scanCachedMovieCategories(context: Context, providerId: String): CachedCategorySummary {
    val movies = loadCachedMovies(context, providerId)
    return CachedCategorySummary(movies.size, movies.groupingBy { categoryOf(it.group) }.eachCount())
}

/**
 * Counts series the same way that scanCachedMovieCategories counts movies.
 */
fun scanCachedSeriesCategories(context: Context, providerId: String): CachedCategorySummary {
    val series = loadCachedSeries(context, providerId)
    return CachedCategorySummary(series.size, series.groupingBy { categoryOf(it.group) }.eachCount())
}
