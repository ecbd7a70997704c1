/*
 * Loads a provider's catalogue into the app's playlist cache, either from an M3U playlist (fetched
 * over HTTP, or read from an app asset for the demo) or from an Xtream-style player API.
 * loadProviderPlaylist chooses the source, gets back a Playlist of channels, movies, series and
 * M3U episodes, rejects a fully empty one and only then writes the cache. Every network read goes
 * through httpGet, which turns refusals and connection failures into ProviderLoadException with a
 * message fit for the user. The M3U parser keys its attribute and episode handling off two shared
 * regexes, which m3uPlaylistGuideUrl reuses to read the guide address from the header.
 */
package com.sollenex.app

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// A load failure whose message is shown to the user as it is.
class ProviderLoadException(message: String) : Exception(message)

/**
 * Counts of what was written to the cache; M3U episodes are not counted.
 */
data class ProviderLoadResult(val channelCount: Int, val movieCount: Int, val seriesCount: Int)

// episodes: an M3U playlist's SxxEyy entries by managedSeriesItemId (Xtream series fetch theirs when opened).
private class Playlist(val channels: List<IptvChannel>, val movies: List<IptvMovie>, val series: List<IptvSeries>, val episodes: Map<String, List<IptvEpisode>> = emptyMap())

/**
 * Fetches the provider's whole playlist (Xtream Codes player API, or an M3U playlist) and replaces
 * its cache. Blocking: call it off the main thread. A failure leaves the old cache as it was.
 */
fun loadProviderPlaylist(context: Context, profile: ProviderProfile): ProviderLoadResult {
    /**
     * Only the exact type "M3U" takes the playlist path; any other value, including a blank one,
     * is loaded through the Xtream API.
     */
    val playlist = if (profile.providerType == "M3U") {
        parseM3uPlaylist(readPlaylistText(context, profile.m3uUrl.trim()))
    } else {
        loadXtreamPlaylist(profile)
    }
    /**
     * A playlist with nothing in any of the three lists is an error, so the cache write below
     * never happens for it.
     */
    if (playlist.channels.isEmpty() && playlist.movies.isEmpty() && playlist.series.isEmpty()) {
        throw ProviderLoadException("The playlist is empty.")
    }
    writeCachedPlaylist(context, profile.id, playlist.channels, playlist.movies, playlist.series, playlist.episodes)
    return ProviderLoadResult(playlist.channels.size, playlist.movies.size, playlist.series.size)
}

/**
 * Reads a whole response body as text, mapping failures to ProviderLoadException: a malformed
 * address, an auth refusal, any non-2xx status and any IOException each get their own message.
 */
internal fun httpGet(url: String): String {
    val connection = try {
        URL(url).openConnection() as HttpURLConnection
    } catch (error: Exception) {
        throw ProviderLoadException("The address is not valid: $url")
    }
    // 15 s to connect and 30 s between reads; a timeout is an IOException and so becomes the
    // "Could not reach" message.
    connection.connectTimeout = 15_000
    connection.readTimeout = 30_000
    try {
        val code = connection.responseCode
        // A 401 or 403 is reported as bad credentials before the general status check; being a
        // ProviderLoadException, not an IOException, it passes the catch below unchanged.
        if (code == 401 || code == 403) throw ProviderLoadException("Wrong username or password.")
        if (code !in 200..299) throw ProviderLoadException("The provider answered HTTP $code.")
        // The body is read fully into memory; for a large M3U playlist this is the whole file.
        return connection.inputStream.bufferedReader().use { it.readText() }
    } catch (error: IOException) {
        throw ProviderLoadException("Could not reach the provider (${error.javaClass.simpleName}).")
    } finally {
        // Runs on success and on every failure path, including the exceptions thrown above.
        connection.disconnect()
    }
}

// "asset:" names the playlist that ships with the app (the demo); anything else is fetched.
private fun readPlaylistText(context: Context, url: String): String =
    if (url.startsWith("asset:")) {
        // The part after "asset:" is a path inside the app's assets, e.g.
        // "asset:demo/playlist.m3u" opens "demo/playlist.m3u".
        context.assets.open(url.removePrefix("asset:")).bufferedReader().use { it.readText() }
    } else {
        httpGet(url)
    }

/**
 * Elements that are not JSON objects become null in optJSONObject and are dropped, so a stray
 * value does not fail the load.
 */
private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull(::optJSONObject)

private fun loadXtreamPlaylist(profile: ProviderProfile): Playlist {
    val base = profile.portalUrl.trim().trimEnd('/')
    val api = "$base/player_api.php?username=${URLEncoder.encode(profile.username, "UTF-8")}" +
        "&password=${URLEncoder.encode(profile.password, "UTF-8")}"
    // Put into the stream path as typed, in the form base/live/user/pass/id.ts.
    val credentials = "${profile.username}/${profile.password}"
    try {
        val account = JSONObject(httpGet(api)).optJSONObject("user_info")
        // A missing user_info object gives null, which is not 1, so it is treated like auth 0.
        if (account?.optInt("auth") != 1) throw ProviderLoadException("Wrong username or password.")
        // Each call is its own request with the same credentials; the three category and three
        // stream lists add six requests after the account check.
        fun list(action: String) = JSONArray(httpGet("$api&action=$action")).objects()
        // A category_id listed twice keeps the name of its later entry.
        fun categoryNames(action: String) = list(action).associate { it.optString("category_id") to it.optString("category_name") }

        // Streams whose category_id is not in this map get an empty group.
        val liveNames = categoryNames("get_live_categories")
        val channels = list("get_live_streams").map {
            val id = it.optString("stream_id")
            // Catch-up reuses the live stream id only when tv_archive is 1; otherwise the catch-up
            // id stays empty.
            val catchUp = it.optInt("tv_archive") == 1
            IptvChannel(
                name = it.optString("name"),
                url = "$base/live/$credentials/$id.ts",
                group = liveNames[it.optString("category_id")].orEmpty(),
                streamId = id,
                categoryId = it.optString("category_id"),
                logo = it.optString("stream_icon"),
                epgChannelId = it.optString("epg_channel_id"),
                hasCatchUp = catchUp,
                catchUpStreamId = if (catchUp) id else ""
            )
        }
        // Movie addresses end in the entry's container_extension, "mp4" when it is blank, e.g.
        // stream 42 with "mkv" gives base/movie/user/pass/42.mkv.
        val movieNames = categoryNames("get_vod_categories")
        val movies = list("get_vod_streams").map {
            val id = it.optString("stream_id")
            IptvMovie(
                name = it.optString("name"),
                url = "$base/movie/$credentials/$id.${it.optString("container_extension").ifBlank { "mp4" }}",
                streamId = id,
                group = movieNames[it.optString("category_id")].orEmpty(),
                image = it.optString("stream_icon"),
                rating = it.optString("rating")
            )
        }
        val seriesNames = categoryNames("get_series_categories")
        // Xtream series carry no episodes here; loadSeriesEpisodes fetches them when a series is
        // opened.
        val series = list("get_series").map {
            IptvSeries(
                name = it.optString("name"),
                seriesId = it.optString("series_id"),
                group = seriesNames[it.optString("category_id")].orEmpty(),
                image = it.optString("cover"),
                plot = it.optString("plot"),
                rating = it.optString("rating")
            )
        }
        // The episodes map is left at its empty default.
        return Playlist(channels, movies, series)
    } catch (error: JSONException) {
        throw ProviderLoadException("The provider's answer could not be read.")
    }
}

/**
 * Matches key="value" attributes; a value cannot contain a double quote.
 */
private val m3uAttribute = Regex("([A-Za-z0-9_-]+)=\"([^\"]*)\"")
/**
 * Matches an SxxEyy marker (spaces allowed, any case) and everything after it to the end of the
 * title.
 */
private val episodeSuffix = Regex("\\s*S(\\d+)\\s*E(\\d+).*$", RegexOption.IGNORE_CASE)

/**
 * Reads #EXTINF entries: URLs with /movie/ are movies, with /series/ episodes (one series per
 * name before its SxxEyy), the rest live channels. None is catch-up: the app plays no M3U archive
 * (catchup / catchup-days are not read).
 */
private fun parseM3uPlaylist(text: String): Playlist {
    val channels = mutableListOf<IptvChannel>()
    val movies = mutableListOf<IptvMovie>()
    // Insertion-ordered and keyed by series name, so series keep the order they first appear in,
    // and the group and logo of a series come from its first episode.
    val series = linkedMapOf<String, IptvSeries>()
    val episodes = linkedMapOf<String, MutableList<IptvEpisode>>()
    // Holds the last #EXTINF line until the next URL line; other # lines in between, such as
    // #EXTGRP, leave it untouched.
    var info: String? = null
    for (raw in text.lineSequence()) {
        val line = raw.trim()
        when {
            line.startsWith("#EXTINF") -> info = line
            line.isEmpty() || line.startsWith("#") -> Unit
            // A URL line with no #EXTINF before it is skipped.
            info != null -> {
                val matches = m3uAttribute.findAll(info).toList()
                val attributes = matches.associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                // The title is searched only after the last attribute, so commas inside attribute
                // values cannot split it; with no attributes, the leading '#' is dropped. Example:
                // #EXTINF:-1 tvg-name="A,B" group-title="News",News One gives ",News One".
                val afterAttributes = info.substring((matches.lastOrNull()?.range?.last ?: 0) + 1)
                // With no comma after the attributes the title is empty and tvg-name is used
                // instead.
                val title = afterAttributes.substringAfter(',', "").trim().ifBlank { attributes["tvg-name"].orEmpty() }
                val group = attributes["group-title"].orEmpty()
                val logo = attributes["tvg-logo"].orEmpty()
                when {
                    "/movie/" in line -> movies += IptvMovie(name = title, url = line, group = group, image = logo)
                    "/series/" in line -> {
                        // Example: "Show S01E02 Pilot" gives the series name "Show", season "1"
                        // and episode "2" below; a title that is only "S01E02" strips to blank, so
                        // the full title becomes the name.
                        val name = title.replace(episodeSuffix, "").ifBlank { title }
                        series.getOrPut(name) { IptvSeries(name = name, group = group, image = logo) }
                        // Without a marker the episode is placed in season "1" with an empty
                        // episode number.
                        val number = episodeSuffix.find(title)?.groupValues
                        episodes.getOrPut(name) { mutableListOf() } += IptvEpisode(
                            episodeId = line, url = line, season = number?.get(1)?.toInt()?.toString() ?: "1",
                            episodeNumber = number?.get(2)?.toInt()?.toString() ?: "", title = title, image = logo
                        )
                    }
                    else -> channels += IptvChannel(
                        name = title,
                        url = line,
                        group = group,
                        logo = logo,
                        epgChannelId = attributes["tvg-id"].orEmpty(),
                    )
                }
                // Cleared so a following URL line without its own #EXTINF is not given this
                // entry's attributes.
                info = null
            }
        }
    }
    return Playlist(channels, movies, series.values.toList(), episodes)
}

/** The guide address an M3U playlist names in its #EXTM3U line (url-tvg or x-tvg-url), or "". */
fun m3uPlaylistGuideUrl(context: Context, profile: ProviderProfile): String {
    // Reads the whole playlist again just for its header; with no #EXTM3U line the header is ""
    // and the result is "".
    val header = readPlaylistText(context, profile.m3uUrl.trim()).lineSequence().map { it.trim() }
        .firstOrNull { it.startsWith("#EXTM3U") }.orEmpty()
    val attributes = m3uAttribute.findAll(header).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
    // url-tvg wins over x-tvg-url; when the value lists several addresses separated by commas only
    // the first is kept, e.g. "a.xml,b.xml" gives "a.xml".
    return (attributes["url-tvg"] ?: attributes["x-tvg-url"]).orEmpty().substringBefore(',').trim()
}
