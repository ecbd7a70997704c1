/*
 * Turns the app's current playback state into a display model and draws the portrait player
 * overlay from it. buildPortraitPlayerUiState picks fields by content-mode string and matches the
 * playing episode or movie against the loaded lists. It yields a PortraitPlayerUiState whose kind
 * string ("SERIES", "MOVIE", "LIVE TV" or "CATCH UP") then decides which info panel
 * PortraitPlayerUi shows. PortraitPlayerUi stacks navigation, transport controls, an info card and
 * a utility row in one Box, and the caller's top paddings keep these layers apart. A null action
 * callback gives a disabled button, except save, which is hidden instead. PortraitPlayerBackdrop
 * and portraitMiniPlayerFrame are styled on their own and take no part in that layout.
 */
package com.sollenex.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Returns null for content modes that have no portrait layout.
internal fun buildPortraitPlayerUiState(
    playerContentMode: String,
    playingMediaTitle: String,
    playingVlcContentLabel: String,
    playingMovieStreamId: String,
    playingSeriesEpisodeId: String,
    playingUrl: String?,
    playingLiveChannel: IptvChannel?,
    movies: List<IptvMovie>,
    selectedMovie: IptvMovie?,
    selectedMovieDetails: MovieDetails?,
    selectedSeries: IptvSeries?,
    seriesEpisodes: List<IptvEpisode>
): PortraitPlayerUiState? {
    // Each branch accepts a pair of mode strings that share one layout, for example "series" and
    // "seriesVlc". Matching is exact and case-sensitive, so any other spelling falls to else and
    // gives null.
    return when (playerContentMode) {
        "series", "seriesVlc" -> {
            // The episode id is tried first and the URL only as a fallback. The isNotBlank and
            // isNullOrBlank guards stop an empty id or URL from matching episodes whose own field
            // is empty. With a blank id and a URL set, only the URL search can find the current
            // episode, and with neither, currentEpisode is null.
            val currentEpisode = seriesEpisodes.firstOrNull { episode ->
                playingSeriesEpisodeId.isNotBlank() && episode.episodeId == playingSeriesEpisodeId
            } ?: seriesEpisodes.firstOrNull { episode ->
                !playingUrl.isNullOrBlank() && episode.url == playingUrl
            }
            // isCurrent repeats the two tests joined by OR on every episode instead of reusing
            // currentEpisode. If one episode matches by id and another by URL, both rows are
            // flagged, while the header still describes the id match.
            val episodeUis = seriesEpisodes.map { episode ->
                val label = buildString {
                    // padStart only widens values that are shorter than two characters: season "1"
                    // becomes "S01", while "12" and "123" stay unchanged.
                    if (episode.season.isNotBlank()) {
                        append("S${episode.season.padStart(2, '0')}")
                    }
                    if (episode.episodeNumber.isNotBlank()) {
                        // The space is added only when a season part was already appended. Season
                        // "" with episode "5" gives "E05", both give "S01 E05", and neither gives
                        // "", which the episode panel shows as "EP".
                        if (isNotBlank()) append(" ")
                        append("E${episode.episodeNumber.padStart(2, '0')}")
                    }
                }
                // The row keeps the original IptvEpisode so a click can hand it back through
                // onEpisodeClicked.
                PortraitPlayerEpisodeUi(
                    episode = episode,
                    label = label,
                    title = episode.title.ifBlank { "Episode" },
                    duration = episode.duration,
                    isCurrent = (
                        playingSeriesEpisodeId.isNotBlank() && episode.episodeId == playingSeriesEpisodeId
                        ) || (!playingUrl.isNullOrBlank() && episode.url == playingUrl)
                )
            }
            // The series name wins over playingMediaTitle unless it is null or blank. The subtitle
            // joins only non-blank parts with " - ": season "2", episode "3" and title "Pilot"
            // give "Season 2 - Episode 3 - Pilot". The image prefers the episode picture and the
            // backdrop prefers the series picture, each falling back to the other. Without a
            // current episode, the subtitle, metadata and plot are all empty strings.
            PortraitPlayerUiState(
                kind = "SERIES",
                title = selectedSeries?.name?.ifBlank { null } ?: playingMediaTitle,
                subtitle = currentEpisode?.let { episode ->
                    listOf(
                        episode.season.takeIf { it.isNotBlank() }?.let { "Season $it" }.orEmpty(),
                        episode.episodeNumber.takeIf { it.isNotBlank() }?.let { "Episode $it" }.orEmpty(),
                        episode.title
                    ).filter { it.isNotBlank() }.joinToString(" - ")
                }.orEmpty(),
                imageUrl = currentEpisode?.image?.ifBlank { null } ?: selectedSeries?.image.orEmpty(),
                backdropUrl = selectedSeries?.image?.ifBlank { null } ?: currentEpisode?.image.orEmpty(),
                metadata = listOf(
                    currentEpisode?.releaseDate.orEmpty(),
                    currentEpisode?.duration.orEmpty(),
                    currentEpisode?.rating?.takeIf { it.isNotBlank() }?.let { "Rating $it" }.orEmpty()
                ).filter { it.isNotBlank() }.joinToString(" | "),
                plot = currentEpisode?.plot.orEmpty(),
                episodes = episodeUis
            )
        }
        "catchupVlc", "catchup" -> {
            // The label alone decides between the two kinds, ignoring case. Any label other than
            // "LIVE TV", including an empty one, yields "CATCH UP", and the same flag picks the
            // fixed plot text.
            val liveLabel = playingVlcContentLabel.equals("LIVE TV", ignoreCase = true)
            // The title falls back to the channel name, so with a blank media title the title and
            // subtitle show the same name. The backdrop is always empty here, so
            // PortraitPlayerBackdrop draws only its dark layer.
            PortraitPlayerUiState(
                kind = if (liveLabel) "LIVE TV" else "CATCH UP",
                title = playingMediaTitle.ifBlank { playingLiveChannel?.name.orEmpty() },
                subtitle = playingLiveChannel?.name.orEmpty(),
                imageUrl = playingLiveChannel?.logo.orEmpty(),
                backdropUrl = "",
                metadata = playingLiveChannel?.group.orEmpty(),
                plot = if (liveLabel) "Live channel playback" else "Catch Up programme playback",
                episodes = emptyList()
            )
        }
        "movieVlc", "movie" -> {
            // The selected movie is used only when its streamId equals the playing one; otherwise
            // the full list is searched, and movie is null when nothing matches.
            val movie = selectedMovie?.takeIf { it.streamId == playingMovieStreamId }
                ?: movies.firstOrNull { it.streamId == playingMovieStreamId }
            // The details are tied to selectedMovie, so they are kept only when that movie is the
            // one playing. When the movie was found through the list instead, details is null,
            // which keeps another title's poster, plot or rating off the screen.
            val details = selectedMovieDetails?.takeIf { selectedMovie?.streamId == playingMovieStreamId }
            // The backdrop falls through backdrop, then poster, then the list image, skipping
            // blank values. The metadata joins the non-blank genre, release date, duration and
            // "Rating x" with " | ", so a movie without details shows an empty metadata line and
            // plot.
            PortraitPlayerUiState(
                kind = "MOVIE",
                title = playingMediaTitle.ifBlank { movie?.name.orEmpty() },
                subtitle = movie?.group.orEmpty(),
                imageUrl = details?.poster?.ifBlank { null } ?: movie?.image.orEmpty(),
                backdropUrl = details?.backdrop?.ifBlank { null } ?: details?.poster?.ifBlank { null } ?: movie?.image.orEmpty(),
                metadata = listOf(
                    details?.genre.orEmpty(),
                    details?.releaseDate.orEmpty(),
                    details?.duration.orEmpty(),
                    details?.rating?.takeIf { it.isNotBlank() }?.let { "Rating $it" }.orEmpty()
                ).filter { it.isNotBlank() }.joinToString(" | "),
                plot = details?.plot.orEmpty(),
                episodes = emptyList()
            )
        }
        else -> null
    }
}

/**
 * The modifier order matters: the outer 10dp clip and black fill come first, the 1.5dp border is
 * drawn on top, and the 3dp padding insets the content. The final 8dp clip rounds the content
 * inside that black gap, so anything drawn after this modifier never covers the border.
 */
internal fun Modifier.portraitMiniPlayerFrame(): Modifier {
    val shape = RoundedCornerShape(10.dp)
    return this
        .clip(shape)
        .background(Color.Black)
        .border(width = 1.5.dp, color = brandSecondary, shape = shape)
        .padding(3.dp)
        .clip(RoundedCornerShape(8.dp))
}

/**
 * Later Box children draw on top. The cropped backdrop is drawn at 42% opacity, and a 58% black
 * scrim is always laid over it. Without a backdrop URL, only the scrim shows on the black base.
 */
@Composable
internal fun PortraitPlayerBackdrop(
    state: PortraitPlayerUiState,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.background(Color.Black)
    ) {
        if (state.backdropUrl.isNotBlank()) {
            AsyncImage(
                model = state.backdropUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
                alpha = 0.42f
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.58f))
        )
    }
}

/**
 * The top navigation, the transport controls and the info card are all aligned TopCenter.
 * controlsTopPadding and infoTopPadding are their only vertical offsets, so the caller must choose
 * values that place the controls below the navigation and the card below the controls. The
 * defaults of zero stack all three at the top edge.
 */
@Composable
internal fun PortraitPlayerUi(
    state: PortraitPlayerUiState,
    onBackClicked: () -> Unit,
    onMainMenuClicked: () -> Unit,
    currentPositionMs: Long = 0L,
    durationMs: Long = 0L,
    canSeek: Boolean = false,
    isPlaying: Boolean = true,
    onSeekTo: (Long) -> Unit = {},
    onRewindClicked: (() -> Unit)? = null,
    onPlayPauseClicked: (() -> Unit)? = null,
    onFastForwardClicked: (() -> Unit)? = null,
    fastForwardLabel: String = "FF",
    onSubtitlesClicked: (() -> Unit)? = null,
    onAudioClicked: (() -> Unit)? = null,
    onAspectClicked: (() -> Unit)? = null,
    onSaveClicked: (() -> Unit)? = null,
    onEpisodeClicked: ((IptvEpisode) -> Unit)? = null,
    isSaved: Boolean = false,
    subtitlesActive: Boolean = false,
    controlsTopPadding: Dp = 0.dp,
    infoTopPadding: Dp = 0.dp,
    modifier: Modifier = Modifier
) {
    // The children are drawn in order, so the utility row, composed last, sits above the info card
    // wherever they overlap.
    Box(modifier = modifier) {
        PortraitPlayerTopNavigation(
            onBackClicked = onBackClicked,
            onMainMenuClicked = onMainMenuClicked,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 7.dp)
        )

        // The subtitle, audio, aspect and save arguments are passed here as well as to the utility
        // row.
        PortraitPlayerTransportControls(
            currentPositionMs = currentPositionMs,
            durationMs = durationMs,
            canSeek = canSeek,
            isPlaying = isPlaying,
            onSeekTo = onSeekTo,
            onRewindClicked = onRewindClicked,
            onPlayPauseClicked = onPlayPauseClicked,
            onFastForwardClicked = onFastForwardClicked,
            fastForwardLabel = fastForwardLabel,
            onSubtitlesClicked = onSubtitlesClicked,
            onAudioClicked = onAudioClicked,
            onAspectClicked = onAspectClicked,
            onSaveClicked = onSaveClicked,
            isSaved = isSaved,
            subtitlesActive = subtitlesActive,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(start = 10.dp, top = controlsTopPadding, end = 10.dp)
        )

        // The 42dp bottom padding stops the card from reaching the bottom edge of the Box, where
        // the utility row is aligned. The card uses a 90% opaque surface so the backdrop shows
        // through slightly.
        Card(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(start = 10.dp, top = infoTopPadding, end = 10.dp, bottom = 42.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = brandSurface.copy(alpha = 0.90f)),
            border = BorderStroke(1.dp, brandSecondary.copy(alpha = 0.82f))
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(11.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The header is always shown, and the panel below it depends on kind. Only "MOVIE"
                // and "SERIES" have their own panels, so "LIVE TV", "CATCH UP" and any other kind
                // use the catch-up panel.
                PortraitPlayerHeader(state)

                when (state.kind) {
                    "MOVIE" -> PortraitMovieInfoPanel(state, Modifier.fillMaxWidth())
                    "SERIES" -> PortraitSeriesEpisodePanel(
                        state = state,
                        onEpisodeClicked = onEpisodeClicked,
                        modifier = Modifier.fillMaxWidth()
                    )
                    else -> PortraitCatchUpInfoPanel(state, Modifier.fillMaxWidth())
                }
            }
        }

        PortraitPlayerUtilityControls(
            onSubtitlesClicked = onSubtitlesClicked,
            onAudioClicked = onAudioClicked,
            onAspectClicked = onAspectClicked,
            onSaveClicked = onSaveClicked,
            isSaved = isSaved,
            subtitlesActive = subtitlesActive,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 7.dp)
        )
    }
}

/**
 * Each button has weight 1, so they share the row width equally. There are three buttons when
 * onSaveClicked is null and four otherwise. The other three stay visible even when their callback
 * is null and are then disabled by PortraitPlayerActionButton.
 */
@Composable
private fun PortraitPlayerUtilityControls(
    onSubtitlesClicked: (() -> Unit)?,
    onAudioClicked: (() -> Unit)?,
    onAspectClicked: (() -> Unit)?,
    onSaveClicked: (() -> Unit)?,
    isSaved: Boolean,
    subtitlesActive: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.72f))
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label alone shows the subtitle state; the button calls the same callback whether
        // subtitles are on or off.
        PortraitPlayerActionButton(
            text = if (subtitlesActive) "SUBTITLES ON" else "SUBTITLES",
            onClick = onSubtitlesClicked,
            modifier = Modifier.weight(1f)
        )
        PortraitPlayerActionButton(
            text = "AUDIO",
            onClick = onAudioClicked,
            modifier = Modifier.weight(1f)
        )
        PortraitPlayerActionButton(
            text = "ASPECT RATIO",
            onClick = onAspectClicked,
            modifier = Modifier.weight(1f)
        )
        // Unlike the other actions, save is left out of the row entirely when it has no callback,
        // so the remaining buttons widen to fill the space.
        if (onSaveClicked != null) {
            PortraitPlayerActionButton(
                text = if (isSaved) "SAVED" else "SAVE",
                onClick = onSaveClicked,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * SpaceBetween pushes two fixed 108x28dp buttons to opposite edges: back on the left and main menu
 * on the right. Each holds only an icon, centred in a full-width Box inside the button.
 */
@Composable
private fun PortraitPlayerTopNavigation(
    onBackClicked: () -> Unit,
    onMainMenuClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        FocusOrangeButton(
            onClick = onBackClicked,
            modifier = Modifier
                .width(108.dp)
                .height(28.dp),
            contentPadding = PaddingValues(horizontal = 5.dp, vertical = 0.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                BackArrowIcon(size = 15.dp, color = Color.Black)
            }
        }

        FocusOrangeButton(
            onClick = onMainMenuClicked,
            modifier = Modifier
                .width(108.dp)
                .height(28.dp),
            contentPadding = PaddingValues(horizontal = 5.dp, vertical = 0.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                ArrowUpIcon(size = 14.dp, color = Color.Black)
            }
        }
    }
}

/**
 * The first row shows the elapsed clock, the seek slider and the total length, and the second row
 * holds rewind, play/pause and fast-forward. isPlaying only chooses the "PAUSE" or "PLAY" label;
 * the actual toggling is left to onPlayPauseClicked.
 */
@Composable
private fun PortraitPlayerTransportControls(
    currentPositionMs: Long,
    durationMs: Long,
    canSeek: Boolean,
    isPlaying: Boolean,
    onSeekTo: (Long) -> Unit,
    onRewindClicked: (() -> Unit)?,
    onPlayPauseClicked: (() -> Unit)?,
    onFastForwardClicked: (() -> Unit)?,
    fastForwardLabel: String,
    onSubtitlesClicked: (() -> Unit)?,
    onAudioClicked: (() -> Unit)?,
    onAspectClicked: (() -> Unit)?,
    onSaveClicked: (() -> Unit)?,
    isSaved: Boolean,
    subtitlesActive: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.70f), RoundedCornerShape(10.dp)),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 3.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Negative positions are shown as 00:00, because the formatter clamps them to zero.
            Text(
                text = formatPortraitPlayerClock(currentPositionMs),
                color = brandText,
                fontSize = 10.sp,
                maxLines = 1
            )
            // The slider takes all the width left over by weight(1f), so the two clocks keep their
            // natural width.
            VodSeekSlider(
                positionMs = currentPositionMs,
                durationMs = durationMs,
                canSeek = canSeek,
                onSeekTo = onSeekTo,
                modifier = Modifier.weight(1f)
            )
            // A duration of zero or below is shown as "--:--" instead of "00:00", which marks the
            // length as unknown.
            Text(
                text = if (durationMs > 0L) formatPortraitPlayerClock(durationMs) else "--:--",
                color = brandText,
                fontSize = 10.sp,
                maxLines = 1
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            PortraitPlayerActionButton(
                text = "RW",
                onClick = onRewindClicked,
                modifier = Modifier.weight(1f)
            )
            PortraitPlayerActionButton(
                text = if (isPlaying) "PAUSE" else "PLAY",
                onClick = onPlayPauseClicked,
                modifier = Modifier.weight(1f)
            )
            // The fast-forward label comes from the caller, defaulting to "FF", so it can show
            // something like a speed; rewind is fixed at "RW".
            PortraitPlayerActionButton(
                text = fastForwardLabel,
                onClick = onFastForwardClicked,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun PortraitPlayerActionButton(
    text: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    // The wrapper gives FocusOrangeButton a non-null lambda. Keying remember on onClick rebuilds
    // it only when the callback object changes, so a new callback from the caller is picked up on
    // the next recomposition.
    val onButtonClick: () -> Unit = remember(onClick) { { onClick?.invoke() } }
    FocusOrangeButton(
        onClick = onButtonClick,
        enabled = onClick != null,
        modifier = modifier.height(MSP_ACTION_MOBILE_HEIGHT),
        contentPadding = PaddingValues(horizontal = 2.dp, vertical = 0.dp)
    ) {
        Text(
            text = text,
            fontSize = 10.sp,
            maxLines = 1
        )
    }
}

/**
 * Live and catch-up states get a landscape 88x66dp tile that fits a padded logo inside it. Movies
 * and series get a portrait 66x88dp tile that crops the poster to fill. Without an image URL, the
 * tile shows the kind text as a placeholder.
 */
@Composable
private fun PortraitPlayerHeader(state: PortraitPlayerUiState) {
    val live = state.kind == "CATCH UP" || state.kind == "LIVE TV"
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(if (live) 88.dp else 66.dp)
                .height(if (live) 66.dp else 88.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(brandDarkButton)
                .border(0.75.dp, brandSecondary.copy(alpha = 0.65f), RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center
        ) {
            if (state.imageUrl.isNotBlank()) {
                AsyncImage(
                    model = state.imageUrl,
                    contentDescription = state.title,
                    contentScale = if (live) ContentScale.Fit else ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(if (live) 5.dp else 0.dp)
                )
            } else {
                Text(
                    text = state.kind,
                    color = brandSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Text(
                text = state.kind,
                color = brandSecondary,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold
            )
            // A blank title becomes "Now Playing". The subtitle and metadata lines below are left
            // out when blank, so the header shrinks rather than keeping empty lines.
            Text(
                text = state.title.ifBlank { "Now Playing" },
                color = brandText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            if (state.subtitle.isNotBlank()) {
                Text(
                    text = state.subtitle,
                    color = brandMutedText,
                    fontSize = 10.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (state.metadata.isNotBlank()) {
                Text(
                    text = state.metadata,
                    color = brandSecondary,
                    fontSize = 9.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * The plot is cut to eight lines with an ellipsis. A movie without matching details has an empty
 * plot, so the fallback sentence appears.
 */
@Composable
private fun PortraitMovieInfoPanel(
    state: PortraitPlayerUiState,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Text(
            text = "MOVIE INFORMATION",
            color = brandSecondary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = state.plot.ifBlank { "No description is available for this movie." },
            color = brandText,
            fontSize = 10.sp,
            lineHeight = 14.sp,
            maxLines = 8,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Any kind other than "LIVE TV" gets the heading "PROGRAMME INFORMATION", because PortraitPlayerUi
 * routes every kind that is neither movie nor series here.
 */
@Composable
private fun PortraitCatchUpInfoPanel(
    state: PortraitPlayerUiState,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Text(
            text = if (state.kind == "LIVE TV") "LIVE CHANNEL" else "PROGRAMME INFORMATION",
            color = brandSecondary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = state.plot.ifBlank {
                // buildPortraitPlayerUiState already sets one of these same sentences as the plot
                // for both kinds, so this fallback only shows for a state whose plot is blank.
                if (state.kind == "LIVE TV") "Live channel playback" else "Catch Up programme playback"
            },
            color = brandText,
            fontSize = 10.sp,
            lineHeight = 14.sp,
            maxLines = 4,
            overflow = TextOverflow.Ellipsis
        )
    }
}


/**
 * The list is capped at 260dp and scrolls inside that height. Rows are built with forEach in a
 * scrolling Column, so every episode row is composed, not only the visible ones.
 */
@Composable
private fun PortraitSeriesEpisodePanel(
    state: PortraitPlayerUiState,
    onEpisodeClicked: ((IptvEpisode) -> Unit)?,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .heightIn(max = 260.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Text(
            text = "EPISODES",
            color = brandSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        // For a series with no loaded episodes, there is also no current episode, so the plot is
        // empty and the fallback sentence is what appears.
        if (state.episodes.isEmpty()) {
            Text(
                text = state.plot.ifBlank { "Episode information is not available." },
                color = brandText,
                fontSize = 10.sp,
                lineHeight = 14.sp,
                maxLines = 6,
                overflow = TextOverflow.Ellipsis
            )
        } else {
            state.episodes.forEach { episodeUi ->
                val canOpen = !episodeUi.isCurrent && onEpisodeClicked != null
                // Keying remember on the row and the callback keeps each row's click lambda bound
                // to its own episode across recompositions.
                val onEpisodeItemClick: () -> Unit = remember(episodeUi, onEpisodeClicked) {
                    { onEpisodeClicked?.invoke(episodeUi.episode) }
                }
                // Rows flagged as current get the solid card colour and a full-strength 1.5dp
                // border, while the others get a 0.5dp border at 35% alpha. Because isCurrent can
                // be true on several rows, more than one row may be highlighted.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .clickable(enabled = canOpen, onClick = onEpisodeItemClick),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (episodeUi.isCurrent) brandCard else brandDarkButton.copy(alpha = 0.90f)
                    ),
                    border = BorderStroke(
                        if (episodeUi.isCurrent) 1.5.dp else 0.5.dp,
                        if (episodeUi.isCurrent) brandSecondary else brandSecondary.copy(alpha = 0.35f)
                    )
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // An empty label, from an episode without season and number, is shown as
                        // "EP".
                        Text(
                            text = episodeUi.label.ifBlank { "EP" },
                            color = brandSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = episodeUi.title,
                            color = brandText,
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                        // Episodes with a blank duration drop this text, and the weighted title
                        // takes the freed width.
                        if (episodeUi.duration.isNotBlank()) {
                            Text(
                                text = episodeUi.duration,
                                color = brandMutedText,
                                fontSize = 10.sp,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Negative input is clamped to zero and the milliseconds are cut to whole seconds. Hours appear
 * only when non-zero and are not padded. For example, 3,725,000 ms is 3725 s and gives "1:02:05",
 * while 65,000 ms gives "01:05".
 */
private fun formatPortraitPlayerClock(milliseconds: Long): String {
    val totalSeconds = maxOf(milliseconds, 0L) / 1000L
    val hours = totalSeconds / 3600L
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L
    return if (hours > 0L) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}
