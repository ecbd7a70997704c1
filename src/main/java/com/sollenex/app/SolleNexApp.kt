package com.sollenex.app

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val ANALYTICS_CONSENT_KEY = "analytics_consent_v1"

// The one preferences file for settings, provider profiles, favourites, recents and category state.
const val SOLLENEX_PREFS = "sollenex_settings"

/**
 * Loads the provider's playlist into its cache; only when that works is the provider saved, made
 * active and the first run ended. Returns the error to show, or null.
 */
suspend fun saveAndLoadProvider(context: Context, prefs: SharedPreferences, profile: ProviderProfile): String? =
    reloadProviderPlaylist(context, prefs, profile) ?: withContext(Dispatchers.IO) {
        saveProviderProfile(prefs, profile)
        setFirstRunProviderOnboardingComplete(prefs)
        null
    }

/**
 * Loads the provider's playlist into its cache again and keeps the time of the update: UPDATE
 * PLAYLIST, REFRESH PLAYLIST and a new provider all load it here. Returns the error to show, or null.
 */
suspend fun reloadProviderPlaylist(context: Context, prefs: SharedPreferences, profile: ProviderProfile): String? =
    withContext(Dispatchers.IO) {
        try {
            loadProviderPlaylist(context, profile)
            setLastPlaylistUpdateMs(prefs, profile.id, System.currentTimeMillis())
            null
        } catch (error: ProviderLoadException) {
            error.message
        }
    }

/**
 * The app root: holds the app state and shows the screen it calls for.
 */
@Composable
fun SolleNexApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember(context) { context.getSharedPreferences(SOLLENEX_PREFS, Context.MODE_PRIVATE) }
    // Classified before anything else writes the main prefs, so a fresh install counts as new.
    val firstRun = remember(prefs) {
        getOrCreateFirstRunProviderInstallClass(prefs) == FIRST_RUN_PROVIDER_INSTALL_NEW &&
            !prefs.getBoolean(FIRST_RUN_PROVIDER_ONBOARDING_COMPLETE_KEY, false)
    }
    var screen by rememberSaveable { mutableStateOf(if (firstRun) "onboarding" else "home") }
    var qrBusy by remember { mutableStateOf(false) }
    var qrPair by remember { mutableStateOf<PublicPairCreateResult?>(null) }
    var qrError by remember { mutableStateOf<String?>(null) }
    var activeProvider by rememberSaveable { mutableStateOf(activeProviderId(prefs)) }
    val onProviderLoaded: suspend (ProviderProfile) -> String? = { profile ->
        saveAndLoadProvider(context, prefs, profile).also {
            if (it == null) {
                activeProvider = profile.id
                screen = "home"
            }
        }
    }
    var analyticsConsent by remember {
        mutableStateOf(if (prefs.contains(ANALYTICS_CONSENT_KEY)) prefs.getBoolean(ANALYTICS_CONSENT_KEY, false) else null)
    }
    // A stored choice is applied again at every start.
    LaunchedEffect(Unit) { analyticsConsent?.let { createAppAnalyticsBridge(context).applyConsent(it, it) } }
    val exitApp = { (context as? Activity)?.finish(); Unit }
    val providerId = activeProvider.orEmpty()
    // The active provider's favourites (kind -> managed*ItemId values) and viewing history; a restored
    // backup of the active provider, or a change on the account screen, bumps restoredState so they are read again.
    var restoredState by remember { mutableStateOf(0) }
    var favourites by remember(providerId, restoredState) { mutableStateOf(FAVOURITE_KINDS.associateWith { loadFavouriteIds(prefs, providerId, it) }) }
    val toggleFavourite: (String, String) -> Unit = { kind, itemId ->
        favourites = favourites + (kind to toggleFavouriteId(prefs, providerId, kind, itemId))
    }
    var recentItems by remember(providerId, restoredState) { mutableStateOf(loadRecentItems(prefs, providerId)) }
    var playback by remember { mutableStateOf<PendingVodPlayback?>(null) }
    // The live playback before the one playing: LAST plays its channel again.
    var lastLive by remember(providerId) { mutableStateOf<PendingVodPlayback?>(null) }
    // The licence state, seeded from the server's last answer; the account screen checks it again.
    val licence = remember(prefs) { PublicLicenceState(readPublicCachedAccessState(prefs)) }
    // Every play action comes here: the item goes first in the history and the player opens; Back
    // from the player returns to the screen that started it, also after the player changed channel or
    // episode. A blank playerMode takes the settings' choice.
    val play: (PendingVodPlayback, RecentItem) -> Unit = { request, recent ->
        recentItems = recordRecentItem(prefs, recent.copy(providerId = providerId))
        playback?.takeIf { it.contentTypeLabel == "LIVE" && it.channel != null && it.channel != request.channel }?.let { lastLive = it }
        playback = request.copy(
            playerMode = request.playerMode.ifBlank { prefs.getString(PLAYER_MODE_KEY, PLAYER_MODE_VLC) ?: PLAYER_MODE_VLC },
            returnScreen = request.returnScreen.ifBlank { if (screen == "player") playback?.returnScreen.orEmpty() else screen }
        )
        screen = "player"
    }
    // A channel plays live the same way from every section, with the list it was chosen from.
    val playChannel: (IptvChannel, List<IptvChannel>) -> Unit = { it, list ->
        play(PendingVodPlayback(it.url, it.name, "LIVE", playerMode = "", resumePositionMs = 0, channel = it, channels = list),
            RecentItem(it.name, it.url, "live", subtitle = it.group, streamId = it.streamId, image = it.logo, dedupeKey = "live:${managedChannelItemId(it)}"))
    }
    // The movie or series whose details are open, kept here so that Back from the player returns to them.
    val openedMovie = remember(providerId) { mutableStateOf<IptvMovie?>(null) }
    val openedSeries = remember(providerId) { mutableStateOf<IptvSeries?>(null) }
    // REFRESH PLAYLIST on an upright browse screen reloads the active provider's playlist; the
    // screen then reads its cache again (playlistRevision). One load at a time; a failure is shown.
    var playlistRevision by remember { mutableStateOf(0) }
    var refreshingPlaylist by remember { mutableStateOf(false) }
    val refreshPlaylist: () -> Unit = {
        val profile = loadProviderProfiles(prefs).firstOrNull { it.id == providerId }
        if (profile != null && !refreshingPlaylist) {
            refreshingPlaylist = true
            scope.launch {
                reloadProviderPlaylist(context, prefs, profile)?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
                refreshingPlaylist = false
                playlistRevision++
            }
        }
    }
    // Each screen's saved state (its category, Catch Up's channel, a series' season) while the player shows.
    val screenStates = rememberSaveableStateHolder()

    Box(modifier = Modifier.fillMaxSize().background(brandSurface)) { screenStates.SaveableStateProvider(screen) {
        when (screen) {
            "onboarding" -> FirstRunProviderOnboardingScreen(
                qrBusy = qrBusy,
                onExploreDemo = { scope.launch { onProviderLoaded(BUILT_IN_DEMO_PROVIDER) } },
                onAddProviderByQr = {
                    if (!qrBusy) {
                        qrBusy = true
                        scope.launch {
                            val created = withContext(Dispatchers.IO) {
                                runCatching { createPublicPair(publicApiBaseUrl(prefs)) }
                            }
                            qrPair = created.getOrNull()
                            qrError = created.exceptionOrNull()?.message
                            qrBusy = false
                            screen = "qrSetup"
                        }
                    }
                },
                onAddProviderManually = { screen = "providerForm" },
                onContinueWithoutProvider = {
                    setFirstRunProviderOnboardingComplete(prefs)
                    screen = "home"
                },
                onExitApp = exitApp
            )
            // Once the setup page has been submitted, the provider is entered in the form.
            "qrSetup" -> QrProviderSetupScreen(qrPair, qrError, onCancel = { screen = "onboarding" }, onProviderSubmitted = { screen = "providerForm" })
            "providerForm" -> ProviderFormScreen(onSaveAndLoad = onProviderLoaded, onBack = { screen = "onboarding" })
            "player" -> playback?.let {
                PlayerHost(prefs, it, onExit = { screen = it.returnScreen }, onMainMenu = { screen = "home" }, onPlay = play, onPlayChannel = playChannel,
                    onLastChannel = lastLive?.takeIf { last -> last.channel != it.channel }?.let { last -> { playChannel(last.channel!!, last.channels) } },
                    favourites = favourites, onToggleFavourite = toggleFavourite)
            }
            "favourites" -> FavouritesScreen(providerId, favourites, toggleFavourite, playChannel,
                onMovieClicked = { openedMovie.value = it; screen = "movieDetails" },
                onSeriesClicked = { openedSeries.value = it; screen = "seriesDetails" }, onBack = { screen = "home" })
            // A movie or series opened from Favourites: its details, and Back returns there.
            "movieDetails" -> openedMovie.value?.let { MovieDetailsScreen(prefs, providerId, it, play, onBack = { openedMovie.value = null; screen = "favourites" }) }
            "seriesDetails" -> openedSeries.value?.let { SeriesDetailsScreen(prefs, providerId, it, play, onBack = { openedSeries.value = null; screen = "favourites" }) }
            // A live entry plays its channel as TV CHANNELS does, stepping through all the provider's channels.
            "history" -> RecentlyWatchedScreen(recentItems, onRecentClicked = { item ->
                val channels = if (item.type == "live") loadCachedChannels(context, providerId) else emptyList()
                channels.firstOrNull { it.url == item.url }?.let { playChannel(it, channels) } ?: play(recentPlayback(item), item)
            }, onBack = { screen = "home" },
                onClearHistory = { clearRecentItems(prefs, providerId); recentItems = emptyList() })
            "settings" -> SettingsScreen(prefs, onManageCategories = { screen = "manageCategories" }, onBackupRestore = { screen = "backup" }, onBack = { screen = "home" })
            "backup" -> ProviderBackupRestoreRoute(prefs, providerId, onActiveProviderRestored = { restoredState++ }, onBack = { screen = "settings" })
            "liveTv" -> LiveTvScreen(
                remember(providerId, playlistRevision) { loadCachedChannels(context, providerId) }, favourites[FAVOURITE_KIND_LIVE].orEmpty(),
                hiddenCategories = remember(providerId) { loadHiddenCategories(prefs, providerId, "TV") },
                hiddenChannelIds = remember(providerId) { loadHiddenItemIds(prefs, providerId, "TV") },
                categoryOrder = remember(providerId) { loadCategoryOrder(prefs, providerId, "TV") },
                onFavouriteClicked = { toggleFavourite(FAVOURITE_KIND_LIVE, managedChannelItemId(it)) },
                onChannelClicked = playChannel,
                onRefreshPlaylist = refreshPlaylist,
                onBack = { screen = "home" }
            )
            "catchUp" -> {
                val profile = remember(providerId) { loadProviderProfiles(prefs).firstOrNull { it.id == providerId } }
                CatchUpScreen(remember(providerId) { loadCachedChannels(context, providerId) }, profile, onProgrammeClicked = { channel, programme ->
                    val start = programme.catchUpStart()
                    val minutes = programme.catchUpDurationMinutes()
                    val url = catchUpStreamUrl(profile, channel, start, minutes)
                    play(PendingVodPlayback(url, programme.title, "CATCHUP", playerMode = "", resumePositionMs = 0, channel = channel),
                        RecentItem(programme.title, url, "catchup", subtitle = channel.name, image = channel.logo, streamId = channel.catchUpStreamId,
                            catchUpStart = start, catchUpDurationMinutes = minutes, dedupeKey = "catchup:${channel.catchUpStreamId}:$start"))
                }, onWatchLive = playChannel, onBack = { screen = "home" })
            }
            "manageCategories" -> ManageCategoriesScreen(prefs, providerId, onBack = { screen = "settings" })
            "movies" -> MoviesScreen(prefs, providerId, favourites[FAVOURITE_KIND_MOVIE].orEmpty(),
                { toggleFavourite(FAVOURITE_KIND_MOVIE, managedMovieItemId(it)) }, play, openedMovie, playlistRevision, refreshPlaylist, onBack = { screen = "home" })
            "series" -> SeriesScreen(prefs, providerId, favourites[FAVOURITE_KIND_SERIES].orEmpty(),
                { toggleFavourite(FAVOURITE_KIND_SERIES, managedSeriesItemId(it)) }, play, openedSeries, playlistRevision, refreshPlaylist, onBack = { screen = "home" })
            "account" -> AccountScreen(prefs, licence, providerId, onProvidersChanged = {
                activeProvider = activeProviderId(prefs)
                restoredState++
            }, onBack = { screen = "home" })
            "guide" -> TvGuideScreen(providerId, favourites[FAVOURITE_KIND_LIVE].orEmpty(), onPlayChannel = playChannel, onBack = { screen = "home" })
            else -> {
                val channels = remember(providerId) { loadCachedChannels(context, providerId) }
                val movieCount = remember(providerId) { scanCachedMovieCategories(context, providerId).totalCount }
                val seriesCount = remember(providerId) { scanCachedSeriesCategories(context, providerId).totalCount }
                val providerCount = remember(providerId) { loadProviderProfiles(prefs).size }
                val catchUpCount = channels.count { it.hasCatchUp }
                val restartApp = { (context as? Activity)?.recreate(); Unit }
                val favouriteCount = favourites.values.sumOf { it.size }
                // Opens a section with its state cleared.
                val open: (String) -> () -> Unit = { name -> { screenStates.removeState(name); screen = name } }
                if (rememberMobilePortrait()) {
                    PortraitHomeScreen(channels.size, movieCount, seriesCount, catchUpCount, favouriteCount, recentItems.size, providerCount, licence.statusText(),
                        open("guide"), open("liveTv"), open("catchUp"), open("movies"), open("series"), open("favourites"), open("history"),
                        open("settings"), open("account"), restartApp, exitApp)
                } else {
                    TvHomeScreen(channels.size, movieCount, seriesCount, catchUpCount, favouriteCount, recentItems.size, providerCount, licence.statusText(),
                        open("guide"), open("liveTv"), open("catchUp"), open("movies"), open("series"), open("favourites"), open("history"),
                        open("settings"), open("account"), restartApp, exitApp)
                }
                if (analyticsConsent == null) {
                    AnalyticsConsentDialog { granted ->
                        prefs.edit().putBoolean(ANALYTICS_CONSENT_KEY, granted).apply()
                        createAppAnalyticsBridge(context).applyConsent(granted, granted)
                        analyticsConsent = granted
                    }
                }
            }
        }
    } }
}

/**
 * Asked once, on the home menu: ALLOW grants usage analytics and ad measurement, ESSENTIAL ONLY
 * neither.
 */
@Composable
private fun AnalyticsConsentDialog(onChoice: (Boolean) -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        title = { helpImproveText() },
        text = ComposableSingletonsMainActivityKt.analyticsConsentLambda,
        confirmButton = { FocusOrangeButton(onClick = { onChoice(true) }) { allowButtonText() } },
        dismissButton = { FocusOrangeButton(onClick = { onChoice(false) }, colors = darkButtonColors()) { essentialOnlyButtonText() } },
        containerColor = brandCard,
        titleContentColor = brandSecondary,
        textContentColor = brandText
    )
}
