/*
 * Supplies small composables for list and button-row slots. Each no-favourite and no-recent item
 * passes a fixed message to FavouriteEmptyColumnText, and each phone function has a TV-named
 * partner with identical text. Each label draws one Text. The MAIN MENU labels and
 * centredBackLabel shrink from 12sp to 10sp when either layout check returns true, while the other
 * labels use a fixed size.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// The empty-list messages of the Favourites and Viewing history columns, their MAIN MENU labels
// and other button labels.

@Composable
internal fun noFavouriteSeriesItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite series yet.")

/**
 * Shows the same message as noFavouriteChannelsTvItem, so a wording change must be made in both.
 */
@Composable
internal fun noFavouriteChannelsItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite TV channels yet.")

@Composable
internal fun favouritesMainMenuLabel(
    scope: RowScope,
): Unit {
  // Because || short-circuits, rememberMobilePortrait runs only when
  // rememberCompactMobileLandscape returns false; a true from either picks 10sp below.
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "MAIN MENU",
    fontSize = if (compactTabs) 10.sp else 12.sp,
    maxLines = 1
  )
}

@Composable
internal fun noFavouriteChannelsTvItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite TV channels yet.")

@Composable
internal fun noFavouriteMoviesTvItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite movies yet.")

/**
 * Same text as noFavouriteSeriesItem, for the TV layout.
 */
@Composable
internal fun noFavouriteSeriesTvItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No favourite series yet.")

@Composable
internal fun noRecentMoviesItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent movies.")

@Composable
internal fun noRecentEpisodesItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent series episodes.")

@Composable
internal fun noRecentLiveItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent TV channels or Catch Up.")

/**
 * Identical to favouritesMainMenuLabel and sectionMainMenuLabel, so a size change must be made in
 * all three.
 */
@Composable
internal fun historyMainMenuLabel(
    scope: RowScope,
): Unit {
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "MAIN MENU",
    fontSize = if (compactTabs) 10.sp else 12.sp,
    maxLines = 1
  )
}

@Composable
internal fun noRecentLiveTvItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent TV channels or Catch Up.")

@Composable
internal fun noRecentMoviesTvItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent movies.")

@Composable
internal fun noRecentEpisodesTvItem(
    scope: LazyItemScope,
): Unit = FavouriteEmptyColumnText("No recent series episodes.")

/**
 * fillMaxWidth with TextAlign.Center centres BACK across whatever width the row gives it, and
 * maxLines = 1 keeps it on one line.
 */
@Composable
internal fun centredBackLabel(
    scope: RowScope,
): Unit {
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "BACK",
    modifier = Modifier.fillMaxWidth(),
    fontSize = if (compactTabs) 10.sp else 12.sp,
    textAlign = TextAlign.Center,
    maxLines = 1
  )
}

/**
 * Uses a fixed 11sp with no layout check, unlike the MAIN MENU labels and centredBackLabel.
 */
@Composable
internal fun menuLabel(
    scope: RowScope,
): Unit = Text(
  text = "MENU",
  modifier = Modifier.fillMaxWidth(),
  fontSize = 11.sp,
  textAlign = TextAlign.Center,
  maxLines = 1
)

/**
 * At 13sp this is the largest label here, and maxLines = 1 keeps the longer text on one line.
 */
@Composable
internal fun backToSeriesLabel(
    scope: RowScope,
): Unit = Text(
  text = "BACK TO SERIES",
  fontSize = 13.sp,
  maxLines = 1
)

@Composable
internal fun sectionMainMenuLabel(
    scope: RowScope,
): Unit {
  val compactTabs: Boolean = rememberCompactMobileLandscape() || rememberMobilePortrait(
  )
  Text(
    text = "MAIN MENU",
    fontSize = if (compactTabs) 10.sp else 12.sp,
    maxLines = 1
  )
}

/**
 * Unlike centredBackLabel, this BACK label has no width fill, centring or line limit, so it takes only
 * the width of its text.
 */
@Composable
internal fun accountBackLabel(
    scope: RowScope,
): Unit = Text(
  text = "BACK",
  fontSize = 11.sp
)

/**
 * No maxLines is set, so unlike the MAIN MENU labels this text can wrap when the row is narrow.
 */
@Composable
internal fun addProviderLabel(
    scope: RowScope,
): Unit = Text(
  text = "ADD PROVIDER",
  fontSize = 11.sp
)
