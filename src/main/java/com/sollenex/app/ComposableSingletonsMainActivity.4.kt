package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

// Composable lambdas of the main activity that draw the menu, button and list labels.
class ComposableSingletonsMainActivityKt {
    /**
     * Each lambda is a val on the companion object, so it is built once and the same instance is
     * passed on every recomposition.
     */
    companion object {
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
         * The size comes from mspReadableTvSp with 9 and 11, not a fixed sp value, unlike the
         * other action labels.
         */
        val watchNowLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "WATCH NOW",
                fontSize = mspReadableTvSp(9, 11),
                maxLines = 1
            )
        }

        val imageCreditsLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "IMAGE CREDITS",
                fontSize = mspReadableTvSp(7, 10),
                maxLines = 1
            )
        }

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
         * 8 sp is the smallest fixed size in this set. With maxLines = 1, any text that does not
         * fit is clipped rather than wrapped.
         */
        val sourcePageLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "SOURCE PAGE",
                fontSize = 8.sp,
                maxLines = 1
            )
        }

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
         * Uses the same compact-page size rule as the other MAIN MENU labels (10 sp when compact,
         * else 12 sp) but is bold, so keep the sizes in step if they change.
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

        val fullScreenLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "FULL SCREEN",
                fontSize = 11.sp,
                maxLines = 1
            )
        }

        val pipLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "PiP",
                fontSize = 12.sp,
                maxLines = 1
            )
        }

        /**
         * A single lazy-list item whose text says that no guide channel matched.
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
         * At 16 characters this is the longest label here, and it gets 9 sp.
         */
        val backToCatchUpLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "BACK TO CATCH UP",
                fontSize = 9.sp,
                maxLines = 1
            )
        }

        val watchLiveLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "WATCH LIVE",
                fontSize = 9.sp,
                maxLines = 1
            )
        }

        /**
         * Uses FavouriteEmptyColumnText, not EmptyText, so it is styled apart from the guide's
         * empty item.
         */
        val noFavouriteMoviesItem: @Composable LazyItemScope.() -> Unit = {
            FavouriteEmptyColumnText("No favourite movies yet.")
        }
    }
}
