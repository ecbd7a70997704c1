/*
 * Fetches extra details for one movie or series from an Xtream player API, falling back to what
 * the playlist already held. Both public functions go through httpGet, so network and HTTP
 * failures arrive as ProviderLoadException, and JSON errors are wrapped into the same type here.
 * The text helper reads a field that may be a string, a number or an array, trying several field
 * names in turn. For M3U providers, or entries without an Xtream id, no request is made at all.
 */
package com.sollenex.app

import android.content.Context
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The provider's details of one movie or series (Xtream get_vod_info / get_series_info). Blocking:
// call them off the main thread. An M3U playlist has no such info: what it listed is all there is.

private fun xtreamApi(profile: ProviderProfile): String =
    "${profile.portalUrl.trim().trimEnd('/')}/player_api.php?username=${URLEncoder.encode(profile.username, "UTF-8")}" +
        "&password=${URLEncoder.encode(profile.password, "UTF-8")}"

// A field that some panels send as a list (backdrop_path) and others as text.
private fun JSONObject.text(vararg names: String): String = names.firstNotNullOfOrNull { name ->
    when (val value = opt(name)) {
        is JSONArray -> value.optString(0).takeIf { it.isNotBlank() }
        // A field holding JSON null counts as missing, so the next name in the list is tried.
        null, JSONObject.NULL -> null
        else -> value.toString().takeIf { it.isNotBlank() }
    }
}.orEmpty()

fun loadMovieDetails(profile: ProviderProfile, movie: IptvMovie): MovieDetails {
    // Without an Xtream stream id there is nothing to ask for, so the playlist's rating and image
    // are returned as they are.
    if (profile.providerType == "M3U" || movie.streamId.isBlank()) return MovieDetails(rating = movie.rating, poster = movie.image)
    val info = try {
        // The vod_id is URL-encoded; only the "info" object of the answer is read.
        JSONObject(httpGet("${xtreamApi(profile)}&action=get_vod_info&vod_id=${URLEncoder.encode(movie.streamId, "UTF-8")}")).optJSONObject("info")
    } catch (error: JSONException) {
        throw ProviderLoadException("The provider's answer could not be read.")
    } ?: return MovieDetails(rating = movie.rating, poster = movie.image)
    // Kept as text and also split into cast members below.
    val cast = info.text("cast", "actors")
    val subtitles = info.optJSONArray("subtitles") ?: JSONArray()
    return MovieDetails(
        plot = info.text("plot", "description"),
        genre = info.text("genre"),
        cast = cast,
        director = info.text("director"),
        releaseDate = info.text("releasedate", "release_date"),
        duration = info.text("duration"),
        rating = info.text("rating").ifBlank { movie.rating },
        backdrop = info.text("backdrop_path"),
        poster = info.text("movie_image", "cover_big").ifBlank { movie.image },
        trailer = info.text("youtube_trailer"),
        tmdbId = info.text("tmdb_id"),
        castMembers = cast.split(',').map(String::trim).filter(String::isNotBlank).distinct().map { MovieCastMember(it) },
        subtitleSources = (0 until subtitles.length()).mapNotNull(subtitles::optJSONObject).map {
            // Subtitle entries that are not objects were dropped by mapNotNull before this.
            MovieSubtitleSource(name = it.optString("name"), url = it.optString("url"), language = it.optString("language"))
        }
    )
}

/**
 * The series' episodes by season and number: from get_series_info for an Xtream provider, from the
 * cached playlist entries for an M3U one.
 */
fun loadSeriesEpisodes(context: Context, profile: ProviderProfile, series: IptvSeries): List<IptvEpisode> {
    // These episodes come from the cache written by the playlist load, not from the network.
    if (profile.providerType == "M3U" || series.seriesId.isBlank()) {
        return loadCachedEpisodes(context, profile.id, managedSeriesItemId(series))
    }
    val base = profile.portalUrl.trim().trimEnd('/')
    val seasons = try {
        JSONObject(httpGet("${xtreamApi(profile)}&action=get_series_info&series_id=${URLEncoder.encode(series.seriesId, "UTF-8")}"))
            .optJSONObject("episodes")
    } catch (error: JSONException) {
        throw ProviderLoadException("The provider's answer could not be read.")
    } ?: return emptyList()
    // "episodes" is an object keyed by season, each holding an array of episode objects; the key
    // is used when an episode has no season of its own.
    return seasons.keys().asSequence().flatMap { season ->
        val list = seasons.optJSONArray(season) ?: JSONArray()
        (0 until list.length()).mapNotNull(list::optJSONObject).map {
            val id = it.optString("id")
            // A missing info object reads as empty, so each of its fields below becomes "".
            val info = it.optJSONObject("info") ?: JSONObject()
            IptvEpisode(
                episodeId = id,
                url = "$base/series/${profile.username}/${profile.password}/$id.${it.optString("container_extension").ifBlank { "mp4" }}",
                season = it.optString("season").ifBlank { season },
                episodeNumber = it.optString("episode_num"),
                title = it.optString("title"),
                duration = info.text("duration"),
                image = info.text("movie_image"),
                releaseDate = info.text("releasedate"),
                rating = info.text("rating"),
                plot = info.text("plot")
            )
        }
    }.sortedWith(compareBy({ it.season.toIntOrNull() ?: 0 }, { it.episodeNumber.toIntOrNull() ?: 0 })).toList()
}
