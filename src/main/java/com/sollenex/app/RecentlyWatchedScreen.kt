/*
 * Splits the history list by its type string into three lists and shows each one as a
 * SectionColumn. It uses a stacked portrait layout or a TV layout with a menu label and a clear
 * button. Each section receives its list size, a per-index key and content type built from that
 * list, an empty-column message, and a body that draws the item at a given index. Tapping a tile
 * sends that item to onRecentClicked. CLEAR HISTORY calls onClearHistory and is enabled only while
 * the full list is non-empty.
 */
package com.sollenex.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * VIEWING HISTORY: the provider's recent items, newest first, in three columns (TV channels and
 * Catch Up, movies, series episodes): side by side on TV, stacked on a phone held upright. A tile
 * replays its item; CLEAR HISTORY empties the list.
 */
@Composable
fun RecentlyWatchedScreen(
    items: List<RecentItem>,
    onRecentClicked: (RecentItem) -> Unit,
    onClearHistory: () -> Unit,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    // Catch Up entries share one column with live channels. An item whose type is none of live,
    // catchup, movie or series lands in no list but still makes items non-empty. The screen can
    // then show three empty-column messages with CLEAR HISTORY enabled.
    val live = items.filter { it.type == "live" || it.type == "catchup" }
    val movies = items.filter { it.type == "movie" }
    val episodes = items.filter { it.type == "series" }
    if (rememberMobilePortrait()) {
        // The key lambda casts its argument to RecentItem, so the lists passed to the key builders
        // must hold only RecentItem values. identity() is what tells rows apart.
        val keyOf: (Any?) -> Any = { (it as RecentItem).identity() }
        // The movie and episode bodies are built once here and later called with the item scope
        // and index. The live column writes its body inline instead.
        val moviesContent = RecentlyWatchedItemA(movies, onRecentClicked)
        val episodesContent = RecentlyWatchedItemB(episodes, onRecentClicked)
        // Portrait order is MOVIES, SERIES EPISODES, then TV & CATCH UP, unlike the TV layout,
        // which puts TV & CATCH UP first.
        Column(Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            PortraitSectionHeader(
                "VIEWING HISTORY", onBackClicked = onBack, rightText = "CLEAR HISTORY",
                rightEnabled = items.isNotEmpty(), onRightClicked = onClearHistory
            )
            if (items.isEmpty()) {
                ComposableSingletonsMainActivity.nothingWatchedYetContent(this)
            } else {
                // weight(1f) on each of the three sections splits the space under the header
                // equally among them, whatever their item counts.
                SectionColumn("MOVIES", movies.size, RecentlyWatchedKeyA(keyOf, movies), RecentlyWatchedTypeA(RecentlyWatchedNoKeyA, movies), { noRecentMoviesItem(this) }, Modifier.weight(1f)) { moviesContent(this, it) }
                SectionColumn("SERIES EPISODES", episodes.size, RecentlyWatchedKeyA(keyOf, episodes), RecentlyWatchedTypeA(RecentlyWatchedNoKeyA, episodes), { noRecentEpisodesItem(this) }, Modifier.weight(1f)) { episodesContent(this, it) }
                SectionColumn("TV & CATCH UP", live.size, RecentlyWatchedKeyA(keyOf, live), RecentlyWatchedTypeA(RecentlyWatchedNoKeyA, live), { noRecentLiveItem(this) }, Modifier.weight(1f)) {
                    val item = live[it]
                    // Keying remember on both the callback and the item keeps one click object
                    // across recompositions. A new one is built only when either of them changes.
                    RecentThreeColumnTile(item, onClick = remember(onRecentClicked, item) { RecentItemClick5(onRecentClicked, item) })
                }
            }
        }
    } else {
        val keyOf: (Any?) -> Any = { (it as RecentItem).identity() }
        TvSectionLayout("VIEWING HISTORY", onBack, { historyMainMenuLabel(this) }, actions = {
            FocusOrangeButton(onClick = onClearHistory, enabled = items.isNotEmpty()) { Text("CLEAR HISTORY") }
        }) {
            if (items.isEmpty()) {
                Column(Modifier.fillMaxSize(), content = ComposableSingletonsMainActivity.nothingWatchedYetContentAlt)
            } else {
                SectionColumn("TV & CATCH UP", live.size, RecentlyWatchedKeyB(keyOf, live), RecentlyWatchedTypeB(RecentlyWatchedNoKeyB, live), { noRecentLiveTvItem(this) }, Modifier.weight(1f)) {
                    val item = live[it]
                    RecentThreeColumnTile(item, onClick = remember(onRecentClicked, item) { RecentItemClick6(onRecentClicked, item) })
                }
                SectionColumn("MOVIES", movies.size, RecentlyWatchedKeyB(keyOf, movies), RecentlyWatchedTypeB(RecentlyWatchedNoKeyB, movies), { noRecentMoviesTvItem(this) }, Modifier.weight(1f)) {
                    val item = movies[it]
                    RecentThreeColumnTile(item, onClick = remember(onRecentClicked, item) { RecentItemClick7(onRecentClicked, item) })
                }
                SectionColumn("SERIES EPISODES", episodes.size, RecentlyWatchedKeyB(keyOf, episodes), RecentlyWatchedTypeB(RecentlyWatchedNoKeyB, episodes), { noRecentEpisodesTvItem(this) }, Modifier.weight(1f)) {
                    val item = episodes[it]
                    RecentThreeColumnTile(item, onClick = remember(onRecentClicked, item) { RecentItemClick8(onRecentClicked, item) })
                }
            }
        }
    }
}

/**
 * One history entry in a column: its image (poster or logo shape), title and subtitle.
 */
@Composable
fun RecentThreeColumnTile(item: RecentItem, onClick: () -> Unit) =
    TileButton(item.title, item.subtitle, item.image, onClick, Modifier.fillMaxWidth().padding(vertical = 3.dp), poster = item.isPoster)
