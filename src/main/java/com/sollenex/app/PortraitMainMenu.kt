/*
 * Decides whether the device should get the compact phone-portrait home layout, and draws that
 * layout. rememberMobilePortrait caches its answer against the context and several configuration
 * values, so callers can read it on every recomposition and it only recomputes after a rotation or
 * resize. PortraitHomeScreen holds no state: the caller passes in counts and a licence string, the
 * screen turns them into tile labels, and each tap goes to the matching callback. The tiles sit in
 * a weighted scrolling column between a fixed header and a fixed button row.
 */
package com.sollenex.app

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Returns true only for a non-TV device in portrait whose smallest width is under 600dp. For
 * example, a phone 411dp wide held upright gives true, while the same phone in landscape or a
 * 800dp tablet in portrait gives false.
 */
@Composable
fun rememberMobilePortrait(): Boolean {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // The keys also include screen width and height, which the block does not read, so any resize
    // recomputes the value even when orientation and smallest width stay the same.
    return remember(
        context,
        configuration.orientation,
        configuration.screenWidthDp,
        configuration.screenHeightDp,
        configuration.smallestScreenWidthDp
    ) {
        // The TV check comes first, and its result alone decides the outcome when true, so a TV
        // reporting portrait with a small width still gets false.
        val isTv = isTelevisionDevice(context)

        // Never apply phone portrait layout on TV devices.
        if (isTv) {
            false
        } else {
            // smallestScreenWidthDp is the shorter screen side and does not change with rotation,
            // so the orientation test alone tells a phone held upright from the same phone turned
            // sideways.
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT &&
                configuration.smallestScreenWidthDp < 600
        }
    }
}

/**
 * Renders the phone-portrait home menu from values supplied by the caller; no counts or labels are
 * stored here, so the caller must pass fresh values to update the tiles.
 */
@Composable
fun PortraitHomeScreen(
    channelCount: Int,
    movieCount: Int,
    seriesCount: Int,
    catchUpCount: Int,
    favouriteCount: Int,
    recentCount: Int,
    providerCount: Int,
    licenceStatusText: String,
    onTvGuideClicked: () -> Unit,
    onTvChannelsClicked: () -> Unit,
    onCatchUpClicked: () -> Unit,
    onMoviesClicked: () -> Unit,
    onSeriesClicked: () -> Unit,
    onFavouritesClicked: () -> Unit,
    onRecentlyWatchedClicked: () -> Unit,
    onSettingsClicked: () -> Unit,
    onLicenceClicked: () -> Unit,
    onRestartAppClicked: () -> Unit,
    onExitAppClicked: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Drawn first inside the Box, so it sits beneath the whole Column and shows through behind
        // the tiles.
        BrandedBackgroundImage(alpha = 0.64f)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BrandLogo(72, 0)

            Text(
                text = "Media player only - No content included",
                color = brandSecondary,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(6.dp))

            // Scrollable list of menu tiles.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The guide and channels tiles both show channelCount with no zero-case wording,
                // so a count of 0 reads "0 channels" and "0 available".
                HomeTile(
                    title = "TV GUIDE",
                    subtitle = "Programme guide",
                    value = "$channelCount channels",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onTvGuideClicked
                )

                HomeTile(
                    title = "TV CHANNELS",
                    subtitle = "Browse live channels",
                    value = "$channelCount available",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onTvChannelsClicked
                )

                // The catch-up tile and the four count tiles below switch to fallback text when
                // the count is not positive: catchUpCount 0 gives "None found", and 5 gives "5
                // channels".
                HomeTile(
                    title = "CATCH UP",
                    subtitle = "Replay channels",
                    value = if (catchUpCount > 0) "$catchUpCount channels" else "None found",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onCatchUpClicked
                )

                // The movie and series tiles use the same rule: 0 gives "Tap to load", and 120
                // gives "120 loaded".
                HomeTile(
                    title = "MOVIES",
                    subtitle = "Browse films",
                    value = if (movieCount > 0) "$movieCount loaded" else "Tap to load",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onMoviesClicked
                )

                HomeTile(
                    title = "SERIES",
                    subtitle = "Browse series",
                    value = if (seriesCount > 0) "$seriesCount loaded" else "Tap to load",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onSeriesClicked
                )

                HomeTile(
                    title = "FAVOURITES",
                    subtitle = "Saved channels and VOD",
                    value = if (favouriteCount > 0) "$favouriteCount saved" else "Nothing saved",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onFavouritesClicked
                )

                HomeTile(
                    title = "VIEWING HISTORY",
                    subtitle = "Recently watched",
                    value = if (recentCount > 0) "$recentCount items" else "No history",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onRecentlyWatchedClicked
                )

                // This tile shows licenceStatusText unchanged rather than a count, and its tap
                // goes to onSettingsClicked, not onLicenceClicked.
                HomeTile(
                    title = "SETTINGS & CUSTOMISATION",
                    subtitle = "Preferences and controls",
                    value = licenceStatusText,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onSettingsClicked
                )

                // Singular and plural are chosen by exact match: 0 gives "No providers", 1 gives
                // "1 provider", and 3 falls through to "3 providers".
                HomeTile(
                    title = "PROVIDERS & LICENCE",
                    subtitle = "Accounts and playlists",
                    value = when (providerCount) {
                        0 -> "No providers"
                        1 -> "1 provider"
                        else -> "$providerCount providers"
                    },
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onLicenceClicked
                )
            }

            // The weight(1f) on the tile column above lets it use only the height left after the
            // header and this button row. The tiles then scroll inside that space, so they cannot
            // push the buttons off screen.
            Spacer(modifier = Modifier.height(6.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each button has weight(1f), so the two split the row width equally after the 8dp
                // gap. Zero content padding and maxLines = 1 keep each label on a single line
                // within the 46dp height.
                FocusOrangeButton(
                    onClick = onRestartAppClicked,
                    modifier = Modifier
                        .weight(1f)
                        .height(46.dp),
                    colors = darkButtonColors(),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text(
                        text = "RESTART APP",
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }

                // Mirrors the restart button in size and colours; only the callback and the label
                // differ.
                FocusOrangeButton(
                    onClick = onExitAppClicked,
                    modifier = Modifier
                        .weight(1f)
                        .height(46.dp),
                    colors = darkButtonColors(),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text(
                        text = "EXIT APP",
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
