package com.sollenex.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * FAVOURITES: the provider's favourite TV channels, movies and series in three columns (side by
 * side on TV, stacked on a phone held upright). A channel plays, a movie or series opens its
 * details; the star removes the favourite.
 */
@Composable
fun FavouritesScreen(
    providerId: String,
    favourites: Map<String, Set<String>>,
    onToggleFavourite: (String, String) -> Unit,
    onChannelClicked: (IptvChannel, List<IptvChannel>) -> Unit,
    onMovieClicked: (IptvMovie) -> Unit,
    onSeriesClicked: (IptvSeries) -> Unit,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val liveIds = favourites[FAVOURITE_KIND_LIVE].orEmpty()
    val movieIds = favourites[FAVOURITE_KIND_MOVIE].orEmpty()
    val seriesIds = favourites[FAVOURITE_KIND_SERIES].orEmpty()
    val channels = remember(providerId, liveIds) {
        loadCachedChannels(context, providerId).filter { managedChannelItemId(it) in liveIds }
    }
    val movies by produceState(emptyList<IptvMovie>(), providerId, movieIds) {
        value = withContext(Dispatchers.IO) { loadFavouriteMovies(context, providerId, movieIds) }
    }
    val series by produceState(emptyList<IptvSeries>(), providerId, seriesIds) {
        value = withContext(Dispatchers.IO) { loadFavouriteSeriesItems(context, providerId, seriesIds) }
    }
    val playFavourite: (IptvChannel) -> Unit = { onChannelClicked(it, channels) }
    val onLiveFavouriteClicked: (IptvChannel) -> Unit = { onToggleFavourite(FAVOURITE_KIND_LIVE, managedChannelItemId(it)) }
    val onMovieFavouriteClicked: (IptvMovie) -> Unit = { onToggleFavourite(FAVOURITE_KIND_MOVIE, managedMovieItemId(it)) }
    val onSeriesFavouriteClicked: (IptvSeries) -> Unit = { onToggleFavourite(FAVOURITE_KIND_SERIES, managedSeriesItemId(it)) }
    val channelKey = FavouriteKeyAt({ managedChannelItemId(it as IptvChannel) }, channels)
    val channelType = FavouriteContentTypeAt(FavouriteNullKey, channels)
    val movieKey = FavouriteKeyAt({ managedMovieItemId(it as IptvMovie) }, movies)
    val movieType = FavouriteMovieContentTypeLookup(FavouriteMovieNoKey, movies)
    val seriesKey = FavouriteKeyAt({ managedSeriesItemId(it as IptvSeries) }, series)
    val seriesType = FavouriteSeriesContentTypeLookup(FavouriteSeriesNoKey, series)

    if (rememberMobilePortrait()) {
        val channelContent = FavouriteChannelItemContent(channels, onLiveFavouriteClicked, playFavourite)
        val movieContent = FavouriteMovieItemContent(movies, onMovieFavouriteClicked, onMovieClicked)
        val seriesContent = FavouriteSeriesItemContent(series, onSeriesFavouriteClicked, onSeriesClicked)
        Column(Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            PortraitSectionHeader("FAVOURITES", onBackClicked = onBack)
            SectionColumn("TV CHANNELS", channels.size, channelKey, channelType, { noFavouriteChannelsItem(this) }, Modifier.weight(1f)) { channelContent(this, it) }
            SectionColumn("MOVIES", movies.size, movieKey, movieType, ComposableSingletonsMainActivityKt.noFavouriteMoviesItem, Modifier.weight(1f)) { movieContent(this, it) }
            SectionColumn("SERIES", series.size, seriesKey, seriesType, { noFavouriteSeriesItem(this) }, Modifier.weight(1f)) { seriesContent(this, it) }
        }
    } else {
        val channelContent = ChannelItemContent(channels, onLiveFavouriteClicked, playFavourite)
        val movieContent = MovieItemContent(movies, onMovieFavouriteClicked, onMovieClicked)
        val seriesContent = SeriesItemContent(series, onSeriesFavouriteClicked, onSeriesClicked)
        TvSectionLayout("FAVOURITES", onBack, { favouritesMainMenuLabel(this) }) {
            SectionColumn("TV CHANNELS", channels.size, channelKey, channelType, { noFavouriteChannelsTvItem(this) }, Modifier.weight(1f)) { channelContent(this, it) }
            SectionColumn("MOVIES", movies.size, movieKey, movieType, { noFavouriteMoviesTvItem(this) }, Modifier.weight(1f)) { movieContent(this, it) }
            SectionColumn("SERIES", series.size, seriesKey, seriesType, { noFavouriteSeriesTvItem(this) }, Modifier.weight(1f)) { seriesContent(this, it) }
        }
    }
}

/**
 * The TV frame of Favourites and Viewing history: the MAIN MENU button (focused on arrival), the
 * title, optional actions at the right, and the three columns side by side below.
 */
@Composable
internal fun TvSectionLayout(
    title: String,
    onBack: () -> Unit,
    mainMenuLabel: @Composable RowScope.() -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    columns: @Composable RowScope.() -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { requestFavouritesFocusAfterDelay(focusRequester) }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            FocusOrangeButton(onClick = onBack, modifier = Modifier.focusRequester(focusRequester), content = mainMenuLabel)
            Text(title, color = brandText, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            actions()
        }
        Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp), content = columns)
    }
}

/**
 * One titled column: its items through the list's key and content type, or its empty message.
 */
@Composable
internal fun SectionColumn(
    title: String,
    count: Int,
    key: (Int) -> Any,
    contentType: (Int) -> Any?,
    empty: @Composable LazyItemScope.() -> Unit,
    modifier: Modifier,
    itemContent: @Composable LazyItemScope.(Int) -> Unit
) {
    Column(modifier.fillMaxSize()) {
        Text("$title ($count)", color = brandSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        LazyColumn(Modifier.fillMaxSize()) {
            if (count == 0) item(content = empty)
            items(count, key = key, contentType = contentType, itemContent = itemContent)
        }
    }
}

@Composable
fun FavouriteChannelTile(channel: IptvChannel, onFavouriteClick: () -> Unit, onOpen: () -> Unit) =
    FavouriteTile(channel.name, channel.group, channel.logo, onFavouriteClick, onOpen)

@Composable
fun FavouriteMovieTile(movie: IptvMovie, onFavouriteClick: () -> Unit, onOpen: () -> Unit) =
    FavouriteTile(movie.name, movie.group, movie.image, onFavouriteClick, onOpen)

@Composable
fun FavouriteSeriesTile(series: IptvSeries, onFavouriteClick: () -> Unit, onOpen: () -> Unit) =
    FavouriteTile(series.name, series.group, series.image, onFavouriteClick, onOpen)

// A favourite: opens on click; the star beside it removes the favourite.
@Composable
private fun FavouriteTile(title: String, subtitle: String, image: String, onFavouriteClick: () -> Unit, onOpen: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        TileButton(title, subtitle, image, onOpen, Modifier.weight(1f))
        Spacer(Modifier.width(6.dp))
        FocusOrangeButton(onClick = onFavouriteClick, contentPadding = PaddingValues(horizontal = 10.dp)) { Text("★") }
    }
}

/**
 * A focusable tile with an image (when there is one), a title and a muted subtitle.
 */
@Composable
internal fun TileButton(title: String, subtitle: String, image: String, onClick: () -> Unit, modifier: Modifier, poster: Boolean = false) {
    FocusOrangeButton(onClick = onClick, modifier = modifier, colors = darkButtonColors(), contentPadding = PaddingValues(8.dp)) {
        if (image.isNotBlank()) {
            AsyncImage(model = image, contentDescription = null, modifier = if (poster) Modifier.size(30.dp, 44.dp) else Modifier.size(44.dp, 30.dp))
            Spacer(Modifier.width(8.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 13.sp)
            if (subtitle.isNotBlank()) Text(subtitle, color = brandMutedText, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 11.sp)
        }
    }
}
