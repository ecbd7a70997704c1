package com.sollenex.app

import android.content.SharedPreferences
import android.net.Uri
import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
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
 * The phone's upright player: the video in a small frame over the movie's, series', live channel's
 * or catch-up's details. The VLC forms play in a PortraitVlcMiniPlayerHost, the "1080p Player" forms
 * in ExoPlayer. An episode in the series list plays through the app's play path; SAVE toggles the
 * favourite of what plays (the channel, the movie, the episode's series) in the app's favourites.
 */
@Composable
fun PortraitPlayerScreen(
    prefs: SharedPreferences,
    playback: PendingVodPlayback,
    onExit: () -> Unit,
    onMainMenu: () -> Unit,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit,
    favourites: Map<String, Set<String>> = emptyMap(),
    onToggleFavourite: (String, String) -> Unit = { _, _ -> }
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
        if (exo) baseMode else "${baseMode}Vlc", playback.title, if (playback.contentTypeLabel == "LIVE") "LIVE TV" else playback.contentTypeLabel,
        selectedMovie?.streamId.orEmpty(), playback.seriesEpisodeId, playback.url, playback.channel, movies, selectedMovie, movieDetails.value, series, episodes.value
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
    val playPause: () -> Unit = {
        exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
        vlcPlayer?.let { if (it.isPlaying) it.pause() else it.play() }
    }
    // Media keys reach this player as they reach the full-screen ones, while it shows.
    val mediaKeyOwner = remember { Any() }
    DisposableEffect(mediaKeyOwner) {
        TvMediaKeyRouter.install(mediaKeyOwner) { event ->
            val action: () -> Unit = when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> playPause
                KeyEvent.KEYCODE_MEDIA_PLAY -> { { exoPlayer?.play(); vlcPlayer?.play() } }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> { { exoPlayer?.pause(); vlcPlayer?.pause() } }
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { { seekTo(position.value + 10_000L) } }
                KeyEvent.KEYCODE_MEDIA_REWIND -> { { seekTo((position.value - 10_000L).coerceAtLeast(0L)) } }
                else -> return@install false
            }
            if (event.action == KeyEvent.ACTION_DOWN) action()
            true
        }
        TvMediaKeyDisposeEffect(mediaKeyOwner)
    }

    // SUBTITLES and AUDIO open the full-screen VLC player's track menus for this MediaPlayer (the Exo
    // form its track menu); ASPECT stores the chosen mode as the full-screen players do.
    val showSubtitleMenu = remember { mutableStateOf(false) }
    val showAudioMenu = remember { mutableStateOf(false) }
    val showAspectMenu = remember { mutableStateOf(false) }
    val exoTrackMenu = remember { mutableStateOf<Int?>(null) }
    val showControls = remember { mutableStateOf(true) }
    val isSeeking = remember { mutableStateOf(false) }
    val isAudioTrackChanging = remember { mutableStateOf(false) }
    val isSubtitleChanging = remember { mutableStateOf(false) }
    val subtitleChoiceMadeByUser = remember { mutableStateOf(false) }
    val audioTracks = remember { mutableStateOf(emptyList<VlcAudioChoice>()) }
    val selectedAudioTrackId = remember { mutableStateOf(-1) }
    val selectedAudioTrackName = remember { mutableStateOf("") }
    val detectedAudioInfo = remember { mutableStateOf("") }
    val audioTrackNotice = remember { mutableStateOf("") }
    val subtitleTracks = remember { mutableStateOf(emptyList<VlcSubtitleChoice>()) }
    val selectedSubtitleTrackId = remember { mutableStateOf(-1) }
    val actualVlcSubtitleTrackId = remember { mutableStateOf(-1) }
    val selectedSubtitleName = remember { mutableStateOf("OFF") }
    val subtitleNotice = remember { mutableStateOf("") }
    val aspectMode = remember { mutableStateOf(PlaybackAspectMode.fromStorage(prefs.getString(PLAYBACK_ASPECT_MODE_KEY, null))) }
    val frameAspect = "${LocalConfiguration.current.screenWidthDp - 20}:210"
    val closeMenus = { showSubtitleMenu.value = false; showAudioMenu.value = false; showAspectMenu.value = false; exoTrackMenu.value = null }
    val toggleMenu: (MutableState<Boolean>, suspend () -> Unit) -> Unit = { menu, scan ->
        val open = !menu.value
        closeMenus()
        menu.value = open
        if (open) scope.launch { scan() }
    }
    // SAVE: the playing channel, the movie, or the series of the episode.
    val favourite = playback.channel?.let { FAVOURITE_KIND_LIVE to managedChannelItemId(it) }
        ?: selectedMovie?.let { FAVOURITE_KIND_MOVIE to managedMovieItemId(it) }
        ?: series?.let { FAVOURITE_KIND_SERIES to managedSeriesItemId(it) }
    BackHandler(onBack = onExit)
    BackHandler(enabled = showSubtitleMenu.value || showAudioMenu.value || showAspectMenu.value || exoTrackMenu.value != null, onBack = closeMenus)

    Box(modifier = Modifier.fillMaxSize()) {
        PortraitPlayerBackdrop(state, Modifier.fillMaxSize())
        Box(modifier = Modifier.padding(start = 10.dp, top = 44.dp, end = 10.dp).fillMaxWidth().height(210.dp).portraitMiniPlayerFrame()) {
            if (exoPlayer != null) {
                AndroidView(factory = { PlayerView(it).apply { useController = false; player = exoPlayer } }, update = { it.resizeMode = exoResizeMode(aspectMode.value) },
                    modifier = Modifier.fillMaxSize())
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
            onPlayPauseClicked = playPause,
            onFastForwardClicked = { seekTo(position.value + 10_000L) },
            onSubtitlesClicked = when {
                vlcPlayer != null -> { { toggleMenu(showSubtitleMenu) { SubtitleTracksScan(playback.subtitleSources, playerCommandMutex, vlcPlayer, subtitleTracks, subtitleNotice)() } } }
                else -> { { closeMenus(); exoTrackMenu.value = C.TRACK_TYPE_TEXT } }
            },
            onAudioClicked = when {
                vlcPlayer != null -> { { toggleMenu(showAudioMenu) { AudioTracksScan(playerCommandMutex, vlcPlayer, detectedAudioInfo, audioTracks, selectedAudioTrackId, selectedAudioTrackName, audioTrackNotice)() } } }
                else -> { { closeMenus(); exoTrackMenu.value = C.TRACK_TYPE_AUDIO } }
            },
            onAspectClicked = { toggleMenu(showAspectMenu) {} },
            onSaveClicked = favourite?.let { (kind, id) -> { onToggleFavourite(kind, id) } },
            onEpisodeClicked = { episode -> series?.let { playSeriesEpisode(prefs, it, episode, onPlay) } },
            isSaved = favourite?.let { (kind, id) -> id in favourites[kind].orEmpty() } == true,
            subtitlesActive = selectedSubtitleTrackId.value != -1,
            controlsTopPadding = 262.dp,
            infoTopPadding = 330.dp,
            modifier = Modifier.fillMaxSize()
        )
        val menuModifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(start = 10.dp, end = 10.dp, bottom = 44.dp)
            .background(Color.Black.copy(alpha = 0.92f)).padding(8.dp)
        when {
            vlcPlayer != null && showAudioMenu.value -> Column(menuModifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(audioTrackNotice.value.ifBlank { detectedAudioInfo.value }, color = brandSecondary, fontSize = 11.sp)
                val item = AudioChoiceItem(
                    audioTracks.value, scope, playerCommandMutex, vlcPlayer, detectedAudioInfo, isSeeking, isSubtitleChanging, isAudioTrackChanging,
                    showControls, showAudioMenu, audioTrackNotice, selectedAudioTrackId, selectedAudioTrackName, audioTracks
                )
                LazyColumn(Modifier.heightIn(max = 200.dp)) { items(audioTracks.value.size) { item(this, it) } }
            }
            vlcPlayer != null && showSubtitleMenu.value -> Column(menuModifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(subtitleNotice.value.ifBlank { selectedSubtitleName.value }, color = brandSecondary, fontSize = 11.sp)
                val item = SubtitleChoiceItem(
                    subtitleTracks.value, subtitleChoiceMadeByUser, scope, playerCommandMutex, vlcPlayer, playback.subtitleSources, isSubtitleChanging,
                    isSeeking, showControls, showSubtitleMenu, subtitleNotice, selectedSubtitleTrackId, actualVlcSubtitleTrackId, selectedSubtitleName, subtitleTracks
                )
                LazyColumn(Modifier.heightIn(max = 200.dp)) { items(subtitleTracks.value.size) { item(this, it) } }
            }
            showAspectMenu.value -> Column(menuModifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                PlaybackAspectMode.entries.forEach { mode ->
                    FocusOrangeButton(onClick = {
                        aspectMode.value = mode
                        prefs.edit().putString(PLAYBACK_ASPECT_MODE_KEY, mode.storageValue).apply()
                        showAspectMenu.value = false
                        if (vlcPlayer != null) scope.launch { AspectModeApply(playerCommandMutex, mode, vlcPlayer, frameAspect)(this) }
                    }, modifier = Modifier.fillMaxWidth()) { Text(if (aspectMode.value == mode) "✓ ${mode.displayLabel}" else mode.displayLabel, fontSize = 10.sp) }
                }
            }
        }
        if (exoPlayer != null) exoTrackMenu.value?.let { type ->
            ExoTrackSelectionMenu(
                player = exoPlayer, trackType = type, title = if (type == C.TRACK_TYPE_AUDIO) "AUDIO" else "SUBTITLES",
                allowOff = type == C.TRACK_TYPE_TEXT, onExit = { exoTrackMenu.value = null }, modifier = menuModifier
            )
        }
    }
}
