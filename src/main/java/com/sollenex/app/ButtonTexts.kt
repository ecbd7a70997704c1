/*
 * Supplies fixed button labels, empty-state messages and loaded-image content as small
 * composables, each an extension on the Row, Column, lazy item or subcompose image scope it is
 * called from. Labels that set maxLines = 1 stay on one line, and several size their text from the
 * rememberCompactMobileLandscape and rememberMobilePortrait checks.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

// Composable lambda content from MainActivity: button labels, empty-state texts
// and loaded image content.

@Composable
private fun ColumnScope.noProvidersText() {
    // Fills the width, pads by 18 dp and centres the text, so the message sits in the middle of
    // the empty area in brandText colour.
    Text(
                                    text = "No providers saved. Select ADD PROVIDER to begin.",
                                    modifier = Modifier.fillMaxWidth().padding(18.dp),
                                    color = brandText,
                                    textAlign = TextAlign.Center
                                )
}

@Composable
internal fun helpImproveText() {
    // Sets no size or line limit, so this label takes the default style and may wrap.
    Text("Help improve MY STREAMS PLAYER")
}

@Composable
internal fun RowScope.allowButtonText() {
    Text("ALLOW")
}

@Composable
internal fun RowScope.essentialOnlyButtonText() {
    Text("ESSENTIAL ONLY")
}

@Composable
private fun RowScope.xtreamCodesButtonText() {
    // At 10 sp on a single line, longer text is cut rather than wrapped.
    Text("XTREAM CODES", fontSize = 10.sp, maxLines = 1)
}

@Composable
private fun RowScope.m3uPlaylistButtonText() {
    Text("M3U PLAYLIST", fontSize = 10.sp, maxLines = 1)
}

@Composable
private fun RowScope.exitAppButtonText() {
    Text("EXIT APP", fontSize = 11.sp, maxLines = 1)
}

@Composable
private fun RowScope.privacyPolicyButtonText() {
    // At 9 sp, these are the smallest labels here.
    Text("PRIVACY POLICY", fontSize = 9.sp, maxLines = 1)
}

@Composable
private fun RowScope.termsButtonText() {
    Text("TERMS & CONDITIONS", fontSize = 9.sp, maxLines = 1)
}

@Composable
private fun RowScope.mainMenuLabel1() {
    // Checked on each recomposition: if either check is true the size is 10 sp, otherwise 12 sp.
    Text("MAIN MENU", fontSize = (if (rememberCompactMobileLandscape() || rememberMobilePortrait()) 10 else 12).sp, maxLines = 1)
}

@Composable
private fun SubcomposeAsyncImageScope.subcomposeImageContent1(it: AsyncImagePainter.State.Success) {
    // Draws the painter's loaded image when the load reached the Success state.
    SubcomposeAsyncImageContent()
}

@Composable
private fun SubcomposeAsyncImageScope.subcomposeImageContent2(it: AsyncImagePainter.State.Success) {
    // Same body as subcomposeImageContent1.
    SubcomposeAsyncImageContent()
}

@Composable
private fun RowScope.mainMenuLabel2() {
    Text("MAIN MENU", fontSize = (if (rememberCompactMobileLandscape() || rememberMobilePortrait()) 10 else 12).sp, maxLines = 1)
}

@Composable
internal fun LazyItemScope.noMatchingChannelsItem() {
    // Shows the message through EmptyText as a lazy-list item.
    EmptyText("No matching Catch Up channels.")
}

@Composable
private fun RowScope.backButtonText() {
    // Uses the same 10 or 12 sp rule as the MAIN MENU labels.
    Text("BACK", fontSize = (if (rememberCompactMobileLandscape() || rememberMobilePortrait()) 10 else 12).sp, maxLines = 1)
}

@Composable
private fun RowScope.mainMenuLabel3() {
    Text("MAIN MENU", fontSize = (if (rememberCompactMobileLandscape() || rememberMobilePortrait()) 10 else 12).sp, maxLines = 1)
}

@Composable
internal fun RowScope.backToMoviesButtonText() {
    // Fixed at 11 sp whatever the layout checks return.
    Text("BACK TO MOVIES", fontSize = 11.sp, maxLines = 1)
}
