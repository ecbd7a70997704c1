/*
 * Supplies reusable composable content for the main activity: the app's root chain, the analytics
 * consent text, empty-state messages, single-line button labels and an image slot. The root is
 * built by nesting: themedAppLambda applies SOLLENEXTheme around televisionDensityLambda, which
 * applies MspTelevisionVisualDensity around mainAppLambda, which draws SolleNexApp. The other
 * values are slot bodies typed by the scope they fill: ColumnScope for full-area messages,
 * RowScope for button labels, LazyItemScope for single list rows and SubcomposeAsyncImageScope for
 * loaded images.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import com.sollenex.app.ui.theme.SOLLENEXTheme

// Composable lambdas from MainActivity.kt that capture nothing and are shared as singletons.
internal object ComposableSingletonsMainActivityKt {
    /**
     * Innermost step of the root chain: the theme and density wrappers both end here.
     */
    private val mainAppLambda: @Composable () -> Unit = { SolleNexApp() }

    /**
     * The wrapper reads mainAppLambda only when this lambda is invoked, so the app content sits
     * inside whatever visual density MspTelevisionVisualDensity provides.
     */
    private val televisionDensityLambda: @Composable () -> Unit = { MspTelevisionVisualDensity(mainAppLambda) }

    /**
     * Entry point of the chain: the theme is applied outside the density wrapper, so both the
     * density wrapper and the app are drawn inside it.
     */
    val themedAppLambda: @Composable () -> Unit = { SOLLENEXTheme(content = televisionDensityLambda) }

    /**
     * Two paragraphs stacked top-left, with a fixed 12.dp gap between them.
     */
    val analyticsConsentLambda: @Composable () -> Unit = {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text("Allow anonymous app usage analytics and Google Ads measurement to help us understand how the app is used and improve our advertising.")
            Spacer(modifier = Modifier.height(12.dp))
            Text("Personalised advertising is not enabled. You can change this choice later in Settings.")
        }
    }

    /**
     * The ColumnScope receiver lets this fill a Column-typed slot; Box with fillMaxSize then
     * centres the message in all the space that slot gives it.
     */
    val noMatchingChannelsLambda: @Composable ColumnScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxSize()
        ) {
            EmptyText("No matching TV channels.")
        }
    }

    /**
     * Same centred layout as the channel message, differing only in text.
     */
    val noMatchingMoviesLambda: @Composable ColumnScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxSize()
        ) {
            EmptyText("No matching movies in this category.")
        }
    }

    /**
     * Same centred layout again, for the case where no movie is selected.
     */
    val noMovieSelectedLambda: @Composable ColumnScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxSize()
        ) {
            EmptyText("No movie selected.")
        }
    }

    // Content of a FocusOrangeButton.
    val focusOrangeButtonLambda: @Composable RowScope.() -> Unit = { Text("1080p Player", fontWeight = FontWeight.ExtraBold) }

    // Menu, button and list labels of the main activity.
    /**
     * Each lambda is a val on this object, so it is built once and the same instance is
     * passed on every recomposition.
     */
    // Smaller label on compact landscape or portrait phones.
    val mainMenuLabel1: @Composable RowScope.() -> Unit = {
        val compactPage = rememberCompactMobileLandscape() || rememberMobilePortrait()
        Text(
            text = "MAIN MENU",
            fontSize = if (compactPage) 10.sp else 12.sp,
            maxLines = 1
        )
    }

    /**
     * Unlike the fixed-size labels, the size here comes from mspReadableTvSp, called with 9 and
     * 11; maxLines = 1 keeps the label on one line, and Text's default overflow clips anything
     * wider.
     */
    val watchNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "WATCH NOW",
            fontSize = mspReadableTvSp(9, 11),
            maxLines = 1
        )
    }

    /**
     * Also sized through mspReadableTvSp, here with 7 and 10.
     */
    val imageCreditsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "IMAGE CREDITS",
            fontSize = mspReadableTvSp(7, 10),
            maxLines = 1
        )
    }

    /**
     * Fixed at 11.sp whatever the device layout.
     */
    val backToMovieLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "BACK TO MOVIE",
            fontSize = 11.sp,
            maxLines = 1
        )
    }

    // Smaller label on compact landscape or portrait phones.
    val mainMenuLabel2: @Composable RowScope.() -> Unit = {
        val compactPage = rememberCompactMobileLandscape() || rememberMobilePortrait()
        Text(
            text = "MAIN MENU",
            fontSize = if (compactPage) 10.sp else 12.sp,
            maxLines = 1
        )
    }

    /**
     * At 8.sp, this and the licence label are the smallest fixed labels here.
     */
    val sourcePageLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "SOURCE PAGE",
            fontSize = 8.sp,
            maxLines = 1
        )
    }

    /**
     * Same 8.sp single-line style as the source page label.
     */
    val licenceLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "LICENCE",
            fontSize = 8.sp,
            maxLines = 1
        )
    }

    // Shows the loaded image once the request succeeds.
    val loadedImageContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit = { state: AsyncImagePainter.State.Success ->
        SubcomposeAsyncImageContent()
    }

    // Smaller label on compact landscape or portrait phones.
    val mainMenuLabel3: @Composable RowScope.() -> Unit = {
        val compactPage = rememberCompactMobileLandscape() || rememberMobilePortrait()
        Text(
            text = "MAIN MENU",
            fontSize = if (compactPage) 10.sp else 12.sp,
            maxLines = 1
        )
    }

    /**
     * Same size rule as the other MAIN MENU labels: on a portrait phone rememberMobilePortrait is
     * true, so the text is 10.sp; when both checks are false it is 12.sp. Only the Bold weight
     * differs.
     */
    val boldMainMenuLabel: @Composable RowScope.() -> Unit = {
        val compactPage = rememberCompactMobileLandscape() || rememberMobilePortrait()
        Text(
            text = "MAIN MENU",
            fontSize = if (compactPage) 10.sp else 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }

    /**
     * Fixed at 11.sp, one line.
     */
    val fullScreenLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "FULL SCREEN",
            fontSize = 11.sp,
            maxLines = 1
        )
    }

    /**
     * Fixed at 12.sp, which matches the non-compact MAIN MENU size.
     */
    val pipLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "PiP",
            fontSize = 12.sp,
            maxLines = 1
        )
    }

    /**
     * A LazyItemScope body, so it is shown as one row of a lazy list rather than filling a column.
     */
    val noGuideChannelsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyText("No matching guide channels.")
    }

    // Smaller label on compact landscape or portrait phones.
    val mainMenuLabel4: @Composable RowScope.() -> Unit = {
        val compactPage = rememberCompactMobileLandscape() || rememberMobilePortrait()
        Text(
            text = "MAIN MENU",
            fontSize = if (compactPage) 10.sp else 12.sp,
            maxLines = 1
        )
    }

    /**
     * At 9.sp, this and the live label sit below the other fixed sizes, leaving room for the
     * longer text on one line.
     */
    val backToCatchUpLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "BACK TO CATCH UP",
            fontSize = 9.sp,
            maxLines = 1
        )
    }

    /**
     * Same 9.sp single-line style as the catch-up label.
     */
    val watchLiveLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "WATCH LIVE",
            fontSize = 9.sp,
            maxLines = 1
        )
    }

    /**
     * Uses FavouriteEmptyColumnText rather than EmptyText, unlike the other empty-state messages
     * here.
     */
    val noFavouriteMoviesItem: @Composable LazyItemScope.() -> Unit = {
        FavouriteEmptyColumnText("No favourite movies yet.")
    }
}
