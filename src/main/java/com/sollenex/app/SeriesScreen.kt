/*
 * Pages the cached series catalogue into a browse screen and opens one series' seasons and
 * episodes for playback. SeriesScreen holds all browse state in remembered MutableState values and
 * hands them to loadSeriesPage. That function reads the category, search and offset, fetches a
 * page on the IO dispatcher, and writes the list, paging flag and status back, while a generation
 * counter drops answers from superseded calls. Effects reload on search, category, playlist
 * revision and favourite changes, and scroll-position checks append pages near the end. Setting
 * openedSeriesState swaps the browse UI for SeriesDetailsScreen, whose episode buttons call
 * playSeriesEpisode to build the playback request and its history entry.
 */
package com.sollenex.app

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The series twin of loadMoviePage: the first or next page of the selected category for the
 * applied search, a custom category by its members, a stale generation's page dropped.
 */
internal suspend fun loadSeriesPage(
    appliedSeriesSearchQuery: String,
    activeProviderId: MutableState<String?>,
    isSeriesPageLoading: MutableState<Boolean>,
    seriesPageLoadGeneration: MutableState<Int>,
    selectedSeriesCategory: MutableState<String>,
    seriesList: MutableState<List<IptvSeries>>,
    context: Context,
    customSeriesCategories: MutableState<List<CustomCategoryDefinition>>,
    customSeriesMemberships: MutableState<Map<String, List<String>>>,
    favouriteSeriesIds: MutableState<Set<String>>,
    seriesItemOrders: MutableState<Map<String, List<String>>>,
    seriesHasMore: MutableState<Boolean>,
    seriesTotalAvailable: MutableState<Int>,
    seriesStatusMessage: MutableState<String>,
    append: Boolean
) {
    // With no active provider nothing is loaded, and neither the generation nor the loading flag
    // is touched.
    val providerId = activeProviderId.value ?: return
    // Bumping the generation before the IO wait lets a newer call claim the result. If call A
    // takes 1 and call B takes 2 while A is still loading, A finds 2 on return and exits without
    // writing. B is then the one that sets the list and clears the loading flag.
    val generation = seriesPageLoadGeneration.value + 1
    seriesPageLoadGeneration.value = generation
    isSeriesPageLoading.value = true
    val category = selectedSeriesCategory.value
    // Appending continues from the number already held, so with 60 loaded the next page starts at
    // offset 60. A fresh load starts at 0 and replaces the list.
    val loadedCount = if (append) seriesList.value.size else 0
    // A custom category is matched by name against the selected rail entry; if two share a name,
    // the first one wins.
    val custom = customSeriesCategories.value.firstOrNull { it.name == category }
    val page = withContext(Dispatchers.IO) {
        if (custom != null) {
            // Members are looked up by the custom category's id, and a category with no membership
            // entry pages over an empty list. Favourites and saved order are not passed on this
            // path.
            loadCachedSeriesCustomCategoryPage(context, providerId, customSeriesMemberships.value[custom.id].orEmpty(), appliedSeriesSearchQuery, loadedCount, BROWSE_PAGE_SIZE)
        } else {
            // Every other category, All and Favourites included, goes through the saved
            // per-category item order together with the current favourite ids.
            loadCachedSeriesPageWithSavedOrder(
                context, providerId, category, appliedSeriesSearchQuery, favouriteSeriesIds.value,
                seriesItemOrders.value[category].orEmpty(), loadedCount, BROWSE_PAGE_SIZE
            )
        }
    }
    if (seriesPageLoadGeneration.value != generation) return
    // Pages are concatenated as they arrive, with no dedupe across pages.
    seriesList.value = if (append) seriesList.value + page.items else page.items
    seriesHasMore.value = page.hasMore
    // The total is set to the loaded count, not a catalogue-wide figure.
    seriesTotalAvailable.value = seriesList.value.size
    // Example: 60 loaded with more to come reads "60+ series", and the final page drops the plus.
    seriesStatusMessage.value = "${seriesList.value.size}${if (page.hasMore) "+" else ""} series"
    isSeriesPageLoading.value = false
}

/**
 * SERIES: the twin of MOVIES (rail with counts, search, highlighted series, poster grid or rows); a
 * poster opens the series' seasons and episodes.
 */
@Composable
fun SeriesScreen(
    prefs: SharedPreferences,
    providerId: String,
    favouriteIds: Set<String>,
    onToggleFavourite: (IptvSeries) -> Unit,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit,
    openedSeriesState: MutableState<IptvSeries?>,
    playlistRevision: Int,
    onRefreshPlaylist: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val portrait = rememberMobilePortrait()
    // Category settings are read from prefs once per provider. They drive the custom-category,
    // membership, order and hidden-item states below.
    val categoryState = remember(providerId) { loadBrowseCategoryState(prefs, providerId, "SERIES") }
    // Per-category counts are rescanned from the cache whenever the provider or the playlist
    // revision changes.
    val groupCounts = remember(providerId, playlistRevision) { scanCachedSeriesCategoryCounts(context, providerId) }
    val activeProviderId = remember(providerId) { mutableStateOf<String?>(providerId) }
    // Starting as loading keeps the no-match message off screen before the first page arrives,
    // since that message needs an empty list and no load in flight.
    val isSeriesPageLoading = remember { mutableStateOf(true) }
    val seriesPageLoadGeneration = remember { mutableStateOf(0) }
    // The selected category and the search text survive saved-state restore. The list does not
    // survive and is reloaded by the effect below.
    val selectedSeriesCategory = rememberSaveable { mutableStateOf("All") }
    val seriesList = remember { mutableStateOf(emptyList<IptvSeries>()) }
    val customSeriesCategories = remember(categoryState) { mutableStateOf(categoryState.customCategories) }
    val customSeriesMemberships = remember(categoryState) { mutableStateOf(categoryState.customMemberships) }
    // Seeded once from favouriteIds; the favouriteIds effect below keeps it in step.
    val favouriteSeriesIds = remember { mutableStateOf(favouriteIds) }
    val seriesItemOrders = remember(categoryState) { mutableStateOf(categoryState.itemOrders) }
    val seriesHasMore = remember { mutableStateOf(false) }
    val seriesTotalAvailable = remember { mutableStateOf(0) }
    val seriesStatusMessage = remember { mutableStateOf("") }
    val highlightedSeries = remember { mutableStateOf<IptvSeries?>(null) }
    val focusedSeriesCategoryRailItem = remember { mutableStateOf<String?>(null) }
    val focusedSeriesRowIndex = remember { mutableStateOf(0) }
    val seriesReturnFocusRequester = remember { FocusRequester() }
    var searchText by rememberSaveable { mutableStateOf("") }
    // The opened series lives in caller-owned state, so whoever holds that state decides whether
    // the details screen shows.
    var openedSeries by openedSeriesState
    // Records which poster opened the details screen, as its seriesId or, when that is blank, its
    // name, so focus can return to it.
    var restoreSeriesKey by remember { mutableStateOf("") }

    // Always pages with the current search text, so typing filters without a separate apply step.
    suspend fun load(append: Boolean) = loadSeriesPage(
        searchText, activeProviderId, isSeriesPageLoading, seriesPageLoadGeneration, selectedSeriesCategory, seriesList, context,
        customSeriesCategories, customSeriesMemberships, favouriteSeriesIds, seriesItemOrders, seriesHasMore, seriesTotalAvailable,
        seriesStatusMessage, append
    )
    // Any change of search text, category or playlist revision cancels the running effect and
    // starts loadAppliedSeriesPage again. Each keystroke therefore restarts it.
    LaunchedEffect(searchText, selectedSeriesCategory.value, playlistRevision) {
        loadAppliedSeriesPage(
            searchText, activeProviderId, isSeriesPageLoading, seriesPageLoadGeneration, selectedSeriesCategory, seriesList, context,
            customSeriesCategories, customSeriesMemberships, favouriteSeriesIds, seriesItemOrders, seriesHasMore, seriesTotalAvailable,
            seriesStatusMessage
        )
    }
    // Only a real change of the favourite set is copied in. Only the Favourites category reloads,
    // since its contents depend on that set.
    LaunchedEffect(favouriteIds) {
        if (favouriteSeriesIds.value != favouriteIds) {
            favouriteSeriesIds.value = favouriteIds
            if (selectedSeriesCategory.value == "Favourites") load(append = false)
        }
    }

    val opened = openedSeries
    // The effects above stay composed while details are open because they come before this return.
    // Everything after it, including the back handler and the focus effect, leaves composition.
    if (opened != null) {
        SeriesDetailsScreen(prefs, providerId, opened, onPlay, onBack = { openedSeries = null })
        return
    }
    BackHandler(onBack = onBack)
    // Because this effect leaves composition while details are open, it runs again on returning
    // and asks for focus back on the remembered poster. runCatching absorbs the exception a
    // FocusRequester raises when nothing is attached to it.
    LaunchedEffect(Unit) { if (restoreSeriesKey.isNotBlank()) runCatching { seriesReturnFocusRequester.requestFocus() } }

    val categories = remember(categoryState, groupCounts) { browseRailCategories(categoryState, groupCounts.keys) }
    // Later maps override earlier keys. All becomes the sum of the provider groups and Favourites
    // the favourite count, replacing any provider group with those names, and each custom category
    // shows its member count. Example: Drama 40 and Comedy 20 give All 60.
    val displayCategoryCounts = groupCounts + mapOf("All" to groupCounts.values.sum(), "Favourites" to favouriteIds.size) +
        categoryState.customCategories.associate { it.name to categoryState.customMemberships[it.id].orEmpty().size }
    // Hidden items are filtered only for display. seriesList keeps them, so paging offsets and the
    // status count still include them.
    val shownSeries = seriesList.value.filter { managedSeriesItemId(it) !in categoryState.hiddenItemIds }
    val onSeriesClicked: (IptvSeries) -> Unit = {
        restoreSeriesKey = it.seriesId.ifBlank { it.name }
        openedSeries = it
    }
    Column(modifier = Modifier.fillMaxSize().padding(if (portrait) 8.dp else 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FocusOrangeButton(onClick = onBack, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.mainMenuLabel2)
            // The refresh button appears only in the portrait layout.
            if (portrait) FocusOrangeButton(onClick = onRefreshPlaylist, colors = darkButtonColors(), content = PortraitMediaBrowseLabels.refreshPlaylistLabel)
            OutlinedTextField(
                value = searchText,
                onValueChange = { searchText = it },
                label = { Text("Search series") },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
        }
        Text(seriesStatusMessage.value, color = brandMutedText, fontSize = 11.sp)
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            LazyColumn(modifier = Modifier.width(if (portrait) 130.dp else 210.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(categories.size, key = CategoryItemKey({ it }, categories), contentType = CategoryItemContentType(CategoryNullKey, categories)) {
                    SeriesCategoryItem(
                        categories, selectedSeriesCategory.value, displayCategoryCounts, { selectedSeriesCategory.value = it },
                        seriesList.value, favouriteIds, focusedSeriesCategoryRailItem, highlightedSeries
                    )(this, it)
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp)) {
                    val highlighted = highlightedSeries.value
                    if (highlighted == null) {
                        Column(modifier = Modifier.height(40.dp), content = ComposableSingletonsMainActivity.noSeriesSelectedContent)
                    } else {
                        Text(highlighted.name, color = brandSecondary, fontSize = 16.sp, maxLines = 1)
                        Text(highlighted.plot, color = brandMutedText, fontSize = 11.sp, maxLines = 2)
                    }
                }
                // The no-match message needs an empty visible list and no load in flight. A loaded
                // page whose items are all hidden shows it too.
                if (shownSeries.isEmpty() && !isSeriesPageLoading.value) {
                    Column(modifier = Modifier.weight(1f), content = ComposableSingletonsMainActivity.noMatchingSeriesContent)
                } else if (portrait) {
                    // Portrait shows two posters per row, so an odd count leaves one poster in the
                    // last row.
                    val rows = shownSeries.chunked(2)
                    val listState = rememberLazyListState()
                    // nearEnd turns true once the last visible row index is within three of the
                    // end; with 30 rows, showing row 27 triggers it. With nothing laid out, 0 ≥
                    // total minus 3 also holds.
                    val nearEnd by remember { derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 3 } }
                    // The loading check keeps an append from starting while another load runs. The
                    // effect restarts when nearEnd or the more-pages flag changes.
                    LaunchedEffect(nearEnd, seriesHasMore.value) { if (nearEnd && seriesHasMore.value && !isSeriesPageLoading.value) load(append = true) }
                    LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Rows are keyed by position alone.
                        items(rows.size, key = SeriesRowKey({ index, _ -> index }, rows), contentType = SeriesRowContentType(rows)) {
                            SeriesPosterRowItemContent(
                                rows, 2, highlightedSeries.value, favouriteIds, focusedSeriesRowIndex, onToggleFavourite, onSeriesClicked,
                                restoreSeriesKey, seriesReturnFocusRequester, highlightedSeries
                            )(this, it)
                        }
                    }
                } else {
                    val gridState = rememberLazyGridState()
                    // The grid keeps a ten-item margin, two rows of five columns, before asking
                    // for the next page.
                    val nearEnd by remember { derivedStateOf { (gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= gridState.layoutInfo.totalItemsCount - 10 } }
                    LaunchedEffect(nearEnd, seriesHasMore.value) { if (nearEnd && seriesHasMore.value && !isSeriesPageLoading.value) load(append = true) }
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(5),
                        state = gridState,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        items(
                            shownSeries.size,
                            key = SeriesItemsIndexedKey({ index, series -> "$index:${managedSeriesItemId(series)}" }, shownSeries),
                            contentType = SeriesPosterContentType(shownSeries)
                        ) {
                            SeriesGridItemContent(
                                shownSeries, highlightedSeries.value, favouriteIds, onToggleFavourite, onSeriesClicked, restoreSeriesKey,
                                seriesReturnFocusRequester, highlightedSeries
                            )(this, it)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One series: its plot, its seasons and each season's episodes from the provider; an episode plays.
 */
@Composable
internal fun SeriesDetailsScreen(
    prefs: SharedPreferences,
    providerId: String,
    series: IptvSeries,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val compactMobile = rememberMobilePortrait() || rememberCompactMobileLandscape()
    // Null means the episodes are still loading. Keying on series resets it, and the error, when
    // another series is shown.
    var episodes by remember(series) { mutableStateOf<List<IptvEpisode>?>(null) }
    var error by remember(series) { mutableStateOf<String?>(null) }
    // The chosen season is saveable per series, so it survives restore and is kept by the load
    // below.
    var selectedSeason by rememberSaveable(series) { mutableStateOf("") }
    LaunchedEffect(series) {
        // The provider profile is looked up by id on each load, falling back to the built-in demo
        // provider when none matches.
        val profile = loadProviderProfiles(prefs).firstOrNull { it.id == providerId } ?: BUILT_IN_DEMO_PROVIDER
        // Any failure becomes the error text plus an empty list. The screen then shows the message
        // above the no-episodes content instead of loading forever.
        val loaded = withContext(Dispatchers.IO) { runCatching { loadSeriesEpisodes(context, profile, series) } }
        error = loaded.exceptionOrNull()?.message
        episodes = loaded.getOrDefault(emptyList())
        // An already chosen season is kept. Otherwise the first episode's season is picked, or an
        // empty string when there are no episodes.
        selectedSeason = selectedSeason.ifBlank { episodes?.firstOrNull()?.season.orEmpty() }
    }
    BackHandler(onBack = onBack)
    val play = { episode: IptvEpisode -> playSeriesEpisode(prefs, series, episode, onPlay) }
    Row(modifier = Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        AsyncImage(
            model = series.image.ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.width(if (compactMobile) 100.dp else 170.dp).aspectRatio(2f / 3.125f)
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                FocusOrangeButton(onClick = onBack, colors = darkButtonColors()) { backToSeriesLabel(this) }
                Text(series.name, color = brandSecondary, fontSize = 22.sp)
            }
            if (series.plot.isNotBlank()) Text(series.plot, color = brandText, fontSize = 13.sp, maxLines = 3)
            error?.let { Text(it, color = brandMutedText, fontSize = 11.sp) }
            val loaded = episodes
            when {
                loaded == null -> Column(modifier = Modifier.weight(1f)) { loadingContent() }
                loaded.isEmpty() -> Column(modifier = Modifier.weight(1f)) { emptyEpisodesContent() }
                else -> {
                    // Seasons keep the order in which they first appear among the episodes.
                    val seasons = loaded.map { it.season }.distinct()
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(seasons.size) { index ->
                            EpgCompactCategoryButton(label = "Season ${seasons[index]}", selected = seasons[index] == selectedSeason) {
                                selectedSeason = seasons[index]
                            }
                        }
                    }
                    // If the saved season is absent from the loaded episodes, this list is empty
                    // and no episode shows until a season is tapped.
                    val seasonEpisodes = loaded.filter { it.season == selectedSeason }
                    LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(seasonEpisodes.size) { index ->
                            val episode = seasonEpisodes[index]
                            FocusOrangeButton(onClick = { play(episode) }, modifier = Modifier.fillMaxWidth(), colors = darkButtonColors()) {
                                Text("E${episode.episodeNumber}  ${episode.title}", modifier = Modifier.weight(1f), fontSize = 13.sp, maxLines = 1)
                                Text(episode.duration, fontSize = 11.sp, maxLines = 1)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Plays one episode of a series through the app's play path (the details screen and the portrait player). */
internal fun playSeriesEpisode(prefs: SharedPreferences, series: IptvSeries, episode: IptvEpisode, onPlay: (PendingVodPlayback, RecentItem) -> Unit) {
    // Example: season 2, episode 5 gives "S2 E5".
    val label = "S${episode.season} E${episode.episodeNumber}"
    // The playback title joins the series name, label and episode title, trimmed so a blank
    // episode title leaves no trailing space. The resume position is read from prefs by episode
    // URL. The history entry's dedupe key combines the series item id with the episode id. Its
    // extension is whatever follows the URL's last dot, or empty when there is no dot.
    onPlay(
        PendingVodPlayback(
            episode.url, "${series.name} $label ${episode.title}".trim(), "SERIES", playerMode = "",
            resumePositionMs = savedResumePositionMs(prefs, episode.url),
            seriesEpisodeId = episode.episodeId, seriesId = series.seriesId
        ),
        RecentItem(
            title = series.name, url = episode.url, type = "series", subtitle = "$label ${episode.title}".trim(),
            image = series.image, isPoster = true, dedupeKey = "series:${managedSeriesItemId(series)}:${episode.episodeId}",
            streamId = episode.episodeId, extension = episode.url.substringAfterLast('.', "")
        )
    )
}
