/*
 * Shows the movies browse screen and the details of one movie, with paged loading from the
 * provider's cached catalogue. MoviesScreen holds its state as MutableState objects and passes
 * them into loadMoviePage. That function bumps a generation counter, reads one page on the IO
 * dispatcher and drops the result if a newer load started meanwhile. Effects restart loading when
 * the search text, selected category or playlist revision changes, when favourites change on the
 * Favourites category, and when scrolling nears the end while more pages exist. Opening a poster
 * stores the movie in the caller's openedMovieState, and MovieDetailsScreen then replaces the
 * browse layout until back clears it.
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

// The state of the movies screen, read and written through these by its item contents and actions.
internal fun setHighlightedMovie(highlightedMovie: MutableState<IptvMovie?>, movie: IptvMovie?) { highlightedMovie.value = movie }
internal fun getFocusedMovieCategoryRailItem(focusedMovieCategoryRailItem: MutableState<String?>): String? = focusedMovieCategoryRailItem.value
internal fun setFocusedMovieCategoryRailItem(focusedMovieCategoryRailItem: MutableState<String?>, category: String?) { focusedMovieCategoryRailItem.value = category }
internal fun getFocusedMovieRowIndex(focusedMovieRowIndex: MutableState<Int>): Int = focusedMovieRowIndex.value
internal fun setFocusedMovieRowIndex(focusedMovieRowIndex: MutableState<Int>, rowIndex: Int) { focusedMovieRowIndex.value = rowIndex }

/**
 * Each request asks for at most 200 items starting at the current offset: a first page covers
 * 0..199 and the next append starts at 200.
 */
internal const val BROWSE_PAGE_SIZE = 200


/**
 * Loads the first page (append = false) or the next page of the selected category for the applied
 * search: a custom category pages its members, any other the provider's category in its saved
 * order. A page whose request was overtaken by a newer one (generation) is dropped.
 */
internal suspend fun loadMoviePage(
    appliedMovieSearchQuery: String,
    activeProviderId: MutableState<String?>,
    isMoviePageLoading: MutableState<Boolean>,
    moviePageLoadGeneration: MutableState<Int>,
    selectedMovieCategory: MutableState<String>,
    movies: MutableState<List<IptvMovie>>,
    context: Context,
    customMovieCategories: MutableState<List<CustomCategoryDefinition>>,
    customMovieMemberships: MutableState<Map<String, List<String>>>,
    favouriteMovieIds: MutableState<Set<String>>,
    movieItemOrders: MutableState<Map<String, List<String>>>,
    movieHasMore: MutableState<Boolean>,
    movieTotalAvailable: MutableState<Int>,
    movieStatusMessage: MutableState<String>,
    append: Boolean
) {
    // With no active provider the function returns before touching the loading flag, the list or
    // the generation.
    val providerId = activeProviderId.value ?: return
    // Incrementing the generation before the IO work lets a later call mark this one as stale.
    val generation = moviePageLoadGeneration.value + 1
    moviePageLoadGeneration.value = generation
    isMoviePageLoading.value = true
    val category = selectedMovieCategory.value
    // An append continues after what is already loaded: with 200 movies shown, the next page
    // starts at offset 200. A fresh load starts at 0.
    val loadedCount = if (append) movies.value.size else 0
    // The selected category is stored by name, so a custom category is found by name. If a
    // provider category shares that name, the custom one is used.
    val custom = customMovieCategories.value.firstOrNull { it.name == category }
    val page = withContext(Dispatchers.IO) {
        if (custom != null) {
            // A custom category with no saved members pages an empty id list.
            loadCachedMovieCustomCategoryPage(context, providerId, customMovieMemberships.value[custom.id].orEmpty(), appliedMovieSearchQuery, loadedCount, BROWSE_PAGE_SIZE)
        } else {
            // Passes the saved item order for this category name, empty when none is saved, along
            // with the current favourite ids.
            loadCachedMoviePageWithSavedOrder(
                context, providerId, category, appliedMovieSearchQuery, favouriteMovieIds.value,
                movieItemOrders.value[category].orEmpty(), loadedCount, BROWSE_PAGE_SIZE
            )
        }
    }
    // If another load started while this one was on IO, its page is discarded. The loading flag is
    // then left for the newer load to clear.
    if (moviePageLoadGeneration.value != generation) return
    // An append concatenates the new page; otherwise the page replaces the list.
    movies.value = if (append) movies.value + page.items else page.items
    movieHasMore.value = page.hasMore
    // Set to the number of movies loaded so far, not to a provider-wide total.
    movieTotalAvailable.value = movies.value.size
    // For example, 200 loaded with more pages gives "200+ movies", and 37 with none left gives "37
    // movies".
    movieStatusMessage.value = "${movies.value.size}${if (page.hasMore) "+" else ""} movies"
    // Cleared only by a load that was not overtaken.
    isMoviePageLoading.value = false
}

/**
 * MOVIES: the category rail with counts, a search field, the highlighted movie, and the posters as
 * a grid (TV) or rows (a phone held upright, with REFRESH PLAYLIST beside MAIN MENU); a poster
 * opens the movie's details. A new playlistRevision reads the reloaded cache again.
 */
@Composable
fun MoviesScreen(
    prefs: SharedPreferences,
    providerId: String,
    favouriteIds: Set<String>,
    onToggleFavourite: (IptvMovie) -> Unit,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit,
    openedMovieState: MutableState<IptvMovie?>,
    playlistRevision: Int,
    onRefreshPlaylist: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val portrait = rememberMobilePortrait()
    // Keyed only on providerId, so the saved category state is not reread when playlistRevision
    // changes.
    val categoryState = remember(providerId) { loadBrowseCategoryState(prefs, providerId, "MOVIES") }
    // Category counts are rescanned whenever the playlist revision changes.
    val groupCounts = remember(providerId, playlistRevision) { scanCachedMovieCategoryCounts(context, providerId) }
    val activeProviderId = remember(providerId) { mutableStateOf<String?>(providerId) }
    // Starts true so the "no matching movies" message stays hidden until the first page arrives.
    val isMoviePageLoading = remember { mutableStateOf(true) }
    // The generation counter shared with loadMoviePage to detect stale pages.
    val moviePageLoadGeneration = remember { mutableStateOf(0) }
    // Saveable, so the chosen category survives configuration changes; it starts at "All".
    val selectedMovieCategory = rememberSaveable { mutableStateOf("All") }
    val movies = remember { mutableStateOf(emptyList<IptvMovie>()) }
    // The custom lists, memberships and item orders are reseeded whenever categoryState is
    // rebuilt.
    val customMovieCategories = remember(categoryState) { mutableStateOf(categoryState.customCategories) }
    val customMovieMemberships = remember(categoryState) { mutableStateOf(categoryState.customMemberships) }
    // Seeded from the first favouriteIds only; the effect below keeps it in step afterwards.
    val favouriteMovieIds = remember { mutableStateOf(favouriteIds) }
    val movieItemOrders = remember(categoryState) { mutableStateOf(categoryState.itemOrders) }
    val movieHasMore = remember { mutableStateOf(false) }
    val movieTotalAvailable = remember { mutableStateOf(0) }
    val movieStatusMessage = remember { mutableStateOf("") }
    val highlightedMovie = remember { mutableStateOf<IptvMovie?>(null) }
    val focusedMovieCategoryRailItem = remember { mutableStateOf<String?>(null) }
    val focusedMovieRowIndex = remember { mutableStateOf(0) }
    // Lets focus return to the poster that opened the details screen.
    val movieReturnFocusRequester = remember { FocusRequester() }
    var searchText by rememberSaveable { mutableStateOf("") }
    // The opened movie lives in state the caller owns; setting it to null is what closes the
    // details.
    var openedMovie by openedMovieState
    // Holds the clicked movie's streamId, or its url when that is blank. A non-blank value marks
    // that focus should come back to a poster.
    var restoreMovieKey by remember { mutableStateOf("") }

    // Wraps loadMoviePage with this screen's state. The favourites reload and both infinite-scroll
    // effects use it.
    suspend fun load(append: Boolean) = loadMoviePage(
        searchText, activeProviderId, isMoviePageLoading, moviePageLoadGeneration, selectedMovieCategory, movies, context,
        customMovieCategories, customMovieMemberships, favouriteMovieIds, movieItemOrders, movieHasMore, movieTotalAvailable,
        movieStatusMessage, append
    )
    // The effect restarts, cancelling the previous coroutine, on every keystroke, category change
    // or new playlist revision.
    LaunchedEffect(searchText, selectedMovieCategory.value, playlistRevision) {
        loadAppliedMoviePage(
            searchText, activeProviderId, isMoviePageLoading, moviePageLoadGeneration, selectedMovieCategory, movies, context,
            customMovieCategories, customMovieMemberships, favouriteMovieIds, movieItemOrders, movieHasMore, movieTotalAvailable,
            movieStatusMessage
        )
    }
    // Other categories pick up new favourites on their next load. Only the Favourites view reloads
    // at once, since its contents depend on them.
    LaunchedEffect(favouriteIds) {
        if (favouriteMovieIds.value != favouriteIds) {
            favouriteMovieIds.value = favouriteIds
            if (selectedMovieCategory.value == "Favourites") load(append = false)
        }
    }

    val opened = openedMovie
    // The details screen takes over the whole composable. The early return keeps the browse layout
    // and its BackHandler out of composition, while the effects above keep running.
    if (opened != null) {
        MovieDetailsScreen(prefs, providerId, opened, onPlay, onBack = { openedMovie = null })
        return
    }
    BackHandler(onBack = onBack)
    // After the details close, this effect enters composition again, so its Unit key fires once
    // more. It then requests focus for the returning poster, and runCatching ignores a requester
    // not yet attached.
    LaunchedEffect(Unit) { if (restoreMovieKey.isNotBlank()) runCatching { movieReturnFocusRequester.requestFocus() } }

    val categories = remember(categoryState, groupCounts) { browseRailCategories(categoryState, groupCounts.keys) }
    // Later maps win on equal keys, so "All" and "Favourites" replace provider categories of those
    // names. For example, {Action: 30, Drama: 20} gives All = 50. Each custom category shows its
    // member count.
    val displayCategoryCounts = groupCounts + mapOf("All" to groupCounts.values.sum(), "Favourites" to favouriteIds.size) +
        categoryState.customCategories.associate { it.name to categoryState.customMemberships[it.id].orEmpty().size }
    // Hidden items are filtered after paging, so a page of 200 can show fewer posters.
    val shownMovies = movies.value.filter { managedMovieItemId(it) !in categoryState.hiddenItemIds }
    // restoreMovieKey is set before the movie opens so focus can come back to this poster.
    val onMovieClicked: (IptvMovie) -> Unit = {
        restoreMovieKey = it.streamId.ifBlank { it.url }
        openedMovie = it
    }
    Column(modifier = Modifier.fillMaxSize().padding(if (portrait) 8.dp else 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FocusOrangeButton(onClick = onBack, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.mainMenuLabel1)
            if (portrait) FocusOrangeButton(onClick = onRefreshPlaylist, colors = darkButtonColors(), content = PortraitMediaBrowseLabels.refreshPlaylistLabel)
            OutlinedTextField(
                value = searchText,
                onValueChange = { searchText = it },
                label = { Text("Search movies") },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
        }
        Text(movieStatusMessage.value, color = brandMutedText, fontSize = 11.sp)
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The rail is 130 dp wide upright and 210 dp otherwise.
            LazyColumn(modifier = Modifier.width(if (portrait) 130.dp else 210.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(categories.size, key = CategoryItemKey({ it }, categories), contentType = CategoryItemContentType(CategoryNullKey, categories)) {
                    MoviesCategoryItem(
                        categories, selectedMovieCategory.value, displayCategoryCounts, { selectedMovieCategory.value = it },
                        movies.value, favouriteIds, focusedMovieCategoryRailItem, highlightedMovie
                    )(this, it)
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp)) {
                    // With nothing highlighted a 40 dp placeholder keeps the header height steady.
                    val highlighted = highlightedMovie.value
                    if (highlighted == null) {
                        Column(modifier = Modifier.height(40.dp), content = ComposableSingletonsMainActivityKt.noMovieSelectedLambda)
                    } else {
                        Text(highlighted.name, color = brandSecondary, fontSize = 16.sp, maxLines = 1)
                        // Group and rating are joined with " · ", leaving out blanks.
                        Text(listOf(highlighted.group, highlighted.rating).filter(String::isNotBlank).joinToString(" · "), color = brandMutedText, fontSize = 11.sp)
                    }
                }
                // The empty message waits until loading ends, so the area stays blank while a
                // first page is loading.
                if (shownMovies.isEmpty() && !isMoviePageLoading.value) {
                    Column(modifier = Modifier.weight(1f), content = ComposableSingletonsMainActivityKt.noMatchingMoviesLambda)
                } else if (portrait) {
                    // Two posters per row; an odd count leaves one poster in the last row.
                    val rows = shownMovies.chunked(2)
                    val listState = rememberLazyListState()
                    // derivedStateOf only signals when the boolean flips. It turns true once the
                    // last visible row is within 3 rows of the end: with 50 rows, from index 47
                    // on.
                    val nearEnd by remember { derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 3 } }
                    // Appends only when more pages exist and no load is running.
                    LaunchedEffect(nearEnd, movieHasMore.value) { if (nearEnd && movieHasMore.value && !isMoviePageLoading.value) load(append = true) }
                    LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(rows.size, contentType = IndexedRowType(rows)) {
                            MoviesScreenRowContent(
                                rows, 2, highlightedMovie.value, favouriteIds, focusedMovieRowIndex, onToggleFavourite, onMovieClicked,
                                restoreMovieKey, movieReturnFocusRequester, highlightedMovie
                            )(this, it)
                        }
                    }
                } else {
                    val gridState = rememberLazyGridState()
                    // With 5 columns, 10 items is two rows. With 400 items, the next page loads
                    // once index 390 is visible.
                    val nearEnd by remember { derivedStateOf { (gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= gridState.layoutInfo.totalItemsCount - 10 } }
                    LaunchedEffect(nearEnd, movieHasMore.value) { if (nearEnd && movieHasMore.value && !isMoviePageLoading.value) load(append = true) }
                    // The TV layout uses a fixed five-column grid.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(5),
                        state = gridState,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        items(
                            shownMovies.size,
                            key = MoviesItemsIndexedKey({ index, movie -> "$index:${managedMovieItemId(movie)}" }, shownMovies),
                            contentType = IndexedPosterType(shownMovies)
                        ) {
                            IndexedMovieGridItem(
                                shownMovies, highlightedMovie.value, favouriteIds, onToggleFavourite, onMovieClicked, restoreMovieKey,
                                movieReturnFocusRequester, highlightedMovie
                            )(this, it)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One movie's details from the provider's VOD info: poster, plot, genre, director, release,
 * duration, rating, the cast and, when the cast photos carry them, their image credits. WATCH NOW
 * plays it with the provider's subtitles.
 */
@Composable
internal fun MovieDetailsScreen(
    prefs: SharedPreferences,
    providerId: String,
    movie: IptvMovie,
    onPlay: (PendingVodPlayback, RecentItem) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // The compact layout covers both a phone held upright and a compact phone in landscape.
    val compactMobile = rememberMobilePortrait() || rememberCompactMobileLandscape()
    // Keyed on movie, so opening another movie clears the details, error and credits view.
    var details by remember(movie) { mutableStateOf<MovieDetails?>(null) }
    var error by remember(movie) { mutableStateOf<String?>(null) }
    var showCredits by remember(movie) { mutableStateOf(false) }
    LaunchedEffect(movie) {
        // Uses BUILT_IN_DEMO_PROVIDER when no saved profile has this id.
        val profile = loadProviderProfiles(prefs).firstOrNull { it.id == providerId } ?: BUILT_IN_DEMO_PROVIDER
        // On failure the message is shown and fallback details are built from the list's rating
        // and image. The screen then leaves "Loading..." with a blank plot.
        withContext(Dispatchers.IO) { runCatching { loadMovieDetails(profile, movie) } }
            .onSuccess { details = it }
            .onFailure { error = it.message; details = MovieDetails(rating = movie.rating, poster = movie.image) }
    }
    // Back first closes the credits view and only then leaves the details.
    BackHandler { if (showCredits) showCredits = false else onBack() }
    val shown = details
    // Only cast members with a source page or licence link get a credit card.
    val credits = shown?.castMembers.orEmpty().filter { it.imageSourcePageUrl.isNotBlank() || it.imageLicenseUrl.isNotBlank() }
    // The credits list replaces the details view, and the early return keeps the details layout
    // out of composition.
    if (showCredits) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FocusOrangeButton(onClick = { showCredits = false }, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.backToMovieLabel)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(credits.size, key = MovieImageCreditsItemKey({ index, _ -> index }, credits), contentType = MovieImageCreditsItemContentType(credits)) {
                    MovieImageCreditsItemContent(credits, compactMobile, context)(this, it)
                }
            }
        }
        return
    }
    // Subtitles come from the loaded details, so WATCH NOW pressed before they arrive plays
    // without them. The resume position is looked up by the movie url. The extension is the text
    // after the last '.', so ".../123.mkv" gives "mkv" and a url without a dot gives "".
    val watch = {
        onPlay(
            PendingVodPlayback(
                movie.url, movie.name, "MOVIE", shown?.subtitleSources.orEmpty(), playerMode = "",
                resumePositionMs = savedResumePositionMs(prefs, movie.url)
            ),
            RecentItem(
                title = movie.name, url = movie.url, type = "movie", image = movie.image, isPoster = true,
                dedupeKey = "movie:${managedMovieItemId(movie)}", streamId = movie.streamId, extension = movie.url.substringAfterLast('.', "")
            )
        )
    }
    Row(modifier = Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        AsyncImage(
            model = (shown?.poster ?: movie.image).ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.width(if (compactMobile) 110.dp else 180.dp).aspectRatio(0.64f)
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(movie.name, color = brandSecondary, fontSize = 22.sp)
            if (shown == null) {
                Text("Loading...", color = brandMutedText, fontSize = 12.sp)
            } else {
                // Genre, release date, duration and rating are joined with " · ", leaving out
                // blanks.
                Text(listOf(shown.genre, shown.releaseDate, shown.duration, shown.rating).filter(String::isNotBlank).joinToString(" · "), color = brandMutedText, fontSize = 12.sp)
                if (shown.director.isNotBlank()) Text("Director: ${shown.director}", color = brandText, fontSize = 12.sp)
                Text(shown.plot, color = brandText, fontSize = 13.sp)
            }
            // The load error, if any, shows under the details, which hold the fallback values.
            error?.let { Text(it, color = brandMutedText, fontSize = 11.sp) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FocusOrangeButton(onClick = watch, content = ComposableSingletonsMainActivityKt.watchNowLabel)
                // The credits button appears only when at least one cast member carries a link.
                if (credits.isNotEmpty()) {
                    FocusOrangeButton(onClick = { showCredits = true }, colors = darkButtonColors(), content = ComposableSingletonsMainActivityKt.imageCreditsLabel)
                }
                FocusOrangeButton(onClick = onBack, colors = darkButtonColors()) { backToMoviesButtonText() }
            }
            val cast = shown?.castMembers.orEmpty()
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Cast rows are keyed by name and character together.
                items(cast.size, key = MovieDetailsItemKey({ "${it.name}|${it.character}" }, cast), contentType = MovieDetailsItemContentType(MovieDetailsNullKey, cast)) {
                    MovieDetailsItemContent(cast, compactMobile)(this, it)
                }
            }
        }
    }
}
