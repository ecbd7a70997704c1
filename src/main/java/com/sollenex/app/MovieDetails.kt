/*
 * Holds a movie's text details, image and trailer values, cast members and subtitle sources; every
 * field defaults to an empty string or empty list.
 */
package com.sollenex.app

data class MovieDetails(
    val plot: String = "",
    val genre: String = "",
    val cast: String = "",
    val director: String = "",
    val releaseDate: String = "",
    val duration: String = "",
    val rating: String = "",
    val backdrop: String = "",
    val poster: String = "",
    val trailer: String = "",
    val tmdbId: String = "",
    val castMembers: List<MovieCastMember> = emptyList(),
    val subtitleSources: List<MovieSubtitleSource> = emptyList()
)
