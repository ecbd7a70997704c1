package com.sollenex.app

/**
 * One VOD movie of a provider's catalogue; streamId is the provider's id as text.
 */
data class IptvMovie(
    val name: String,
    val url: String,
    val streamId: String = "",
    val group: String = "",
    val image: String = "",
    val rating: String = ""
)

/**
 * One series of a provider's catalogue; its seasons and episodes are fetched when it is opened.
 */
data class IptvSeries(
    val name: String,
    val seriesId: String = "",
    val group: String = "",
    val image: String = "",
    val plot: String = "",
    val rating: String = ""
)

// One episode of a series, playable by its url.
data class IptvEpisode(
    val episodeId: String,
    val url: String,
    val season: String,
    val episodeNumber: String,
    val title: String,
    val duration: String = "",
    val image: String = "",
    val releaseDate: String = "",
    val rating: String = "",
    val plot: String = ""
)

// An external subtitle file that the provider offers for a movie.
data class MovieSubtitleSource(
    val name: String,
    val url: String,
    val language: String = ""
)

// A category the user made; its members are kept by item id, apart from the definition.
data class CustomCategoryDefinition(
    val id: String,
    val name: String
)
