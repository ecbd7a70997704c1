package com.sollenex.app

import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * The phone's upright player: the video in a small frame over the movie's, series' or catch-up's
 * details. The VLC forms play in a PortraitVlcMiniPlayerHost, the "1080p Player" forms in ExoPlayer.
 * An episode in the series list plays through the app's play path.
 */
@Composable
fun PortraitPlayerScreen(
    prefs: SharedPreferences,
    playback: PendingVodPlayback,
    onExit: () -> Unit,
    onMainMenu: () -> Unit,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val exo = playback.playerMode == PLAYER_MODE_EXO
    val baseMode = when (playback.contentTypeLabel) {
        "MOVIE" -> "movie"
        "SERIES" -> "series"
        else -> "catchup"
    }
    val providerId = activeProviderId(prefs).orEmpty()
    val movies = remember(providerId) { if (baseMode == "movie") loadCachedMovies(context, providerId) else emptyList() }
    val selectedMovie = remember(playback.url) { movies.firstOrNull { it.url == playback.url } }
    val series = remember(playback.seriesId) { if (baseMode == "series") loadCachedSeries(context, providerId).firstOrNull { it.seriesId == playback.seriesId } else null }
    val movieDetails = remember(selectedMovie) { mutableStateOf<MovieDetails?>(null) }
    val episodes = remember(series) { mutableStateOf(emptyList<IptvEpisode>()) }
    LaunchedEffect(selectedMovie, series) {
        val profile = loadProviderProfiles(prefs).firstOrNull { it.id == providerId } ?: BUILT_IN_DEMO_PROVIDER
        selectedMovie?.let { movie -> withContext(Dispatchers.IO) { runCatching { loadMovieDetails(profile, movie) } }.onSuccess { movieDetails.value = it } }
        series?.let { s -> withContext(Dispatchers.IO) { runCatching { loadSeriesEpisodes(context, profile, s) } }.onSuccess { episodes.value = it } }
    }
    val state = buildPortraitPlayerUiState(
        if (exo) baseMode else "${baseMode}Vlc", playback.title, playback.contentTypeLabel, selectedMovie?.streamId.orEmpty(),
        playback.seriesEpisodeId, playback.url, null, movies, selectedMovie, movieDetails.value, series, episodes.value
    ) ?: return

    val playbackOwner = remember { Any() }
    val position = remember { mutableStateOf(0L) }
    val duration = remember { mutableStateOf(0L) }
    val isPlaying = remember { mutableStateOf(false) }
    val exoPlayer = remember { if (exo) ExoPlayer.Builder(context).build() else null }
    val libVlc = remember { if (exo) null else LibVLC(context.applicationContext, arrayListOf("--network-caching=1500")) }
    val vlcPlayer = remember { libVlc?.let { MediaPlayer(it) } }
    val playerCommandMutex = remember { Mutex() }
    val vlcResourcesClosed = remember { AtomicBoolean(false) }
    val vlcCloseLock = remember { Any() }
    val streamId = remember { PlaybackDiagnostics.streamKey(playback.url) }
    // Turned from the landscape VLC player, it continues where that one was.
    val rotationHandoff = remember { if (exo) null else VlcRotationHandoff.consume(playback.url, toPortrait = true) }
    DisposableEffect(Unit) {
        val resume = rotationHandoff?.positionMs ?: playback.resumePositionMs
        exoPlayer?.apply {
            setMediaItem(buildExoMediaItem(playback.url, playback.subtitleSources))
            if (resume > 0L) seekTo(resume)
            playWhenReady = true
            prepare()
        }
        if (vlcPlayer != null && libVlc != null) {
            vlcPlayer.media = Media(libVlc, Uri.parse(playback.url)).also { it.release() }
            scope.launch {
                playVlcPlayer(playerCommandMutex, PlaybackDiagnostics.objectKey(vlcPlayer), playback.contentTypeLabel, streamId, playbackOwner, vlcCloseLock, vlcResourcesClosed, vlcPlayer)
                if (resume > 0L) vlcPlayer.time = resume
            }
        }
        ActivePlaybackRegistry.register(playbackOwner) { exoPlayer?.pause(); vlcPlayer?.pause() }
        onDispose {
            ActivePlaybackRegistry.unregister(playbackOwner)
            if (position.value > 0L && baseMode != "catchup") saveResumePosition(prefs, playback.url, position.value)
            exoPlayer?.release()
            if (vlcPlayer != null && libVlc != null) {
                VlcRotationHandoff.update(playback.url, portrait = true, position.value, duration.value, isPlaying.value)
                closeVlcSessionCompletely(vlcCloseLock, vlcResourcesClosed, PlaybackDiagnostics.objectKey(vlcPlayer), playback.contentTypeLabel, streamId, vlcPlayer, libVlc)
            }
        }
    }
    LaunchedEffect(Unit) {
        while (isActive) {
            exoPlayer?.let {
                position.value = it.currentPosition
                duration.value = it.duration.coerceAtLeast(0L)
                isPlaying.value = it.isPlaying
            }
            vlcPlayer?.takeIf { !vlcResourcesClosed.get() }?.let {
                position.value = it.time
                duration.value = it.length.coerceAtLeast(0L)
                isPlaying.value = it.isPlaying
            }
            delay(1000)
        }
    }
    val seekTo: (Long) -> Unit = { target ->
        exoPlayer?.seekTo(target)
        if (vlcPlayer != null) scope.launch { EmbeddedSeekJob(playerCommandMutex, vlcPlayer, target, duration)(this) }
        position.value = target
    }
    BackHandler(onBack = onExit)

    Box(modifier = Modifier.fillMaxSize()) {
        PortraitPlayerBackdrop(state, Modifier.fillMaxSize())
        Box(modifier = Modifier.padding(start = 10.dp, top = 44.dp, end = 10.dp).fillMaxWidth().height(210.dp).portraitMiniPlayerFrame()) {
            if (exoPlayer != null) {
                AndroidView(factory = { PlayerView(it).apply { useController = false; player = exoPlayer } }, modifier = Modifier.fillMaxSize())
            } else if (vlcPlayer != null) {
                AndroidView(factory = { PortraitVlcMiniPlayerHost(it).also { host -> host.attachTo(vlcPlayer) } }, modifier = Modifier.fillMaxSize())
            }
        }
        PortraitPlayerUi(
            state = state,
            onBackClicked = onExit,
            onMainMenuClicked = onMainMenu,
            currentPositionMs = position.value,
            durationMs = duration.value,
            canSeek = baseMode != "catchup" || duration.value > 0L,
            isPlaying = isPlaying.value,
            onSeekTo = seekTo,
            onRewindClicked = { seekTo((position.value - 10_000L).coerceAtLeast(0L)) },
            onPlayPauseClicked = {
                exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
                vlcPlayer?.let { if (it.isPlaying) it.pause() else it.play() }
            },
            onFastForwardClicked = { seekTo(position.value + 10_000L) },
            onEpisodeClicked = { episode -> series?.let { playSeriesEpisode(prefs, it, episode, onPlay) } },
            controlsTopPadding = 262.dp,
            infoTopPadding = 330.dp,
            modifier = Modifier.fillMaxSize()
        )
    }
}
