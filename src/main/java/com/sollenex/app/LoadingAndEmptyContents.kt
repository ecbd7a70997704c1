/*
 * Composable fragments for the placeholder states of a screen: a spinner with a caption while
 * loading, a message when there are no episodes, a prompt when no providers are saved, and a logo
 * row. The extension receivers mean the first three can only be called inside a column and the
 * logo only inside a lazy-list item.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card and list item content for the loading, empty-episodes, no-providers
// and brand-logo states. brandSecondary, brandMutedText, brandText,
// EmptyText and BrandLogo are declared elsewhere in the package.
@Composable
internal fun ColumnScope.loadingContent() {
    // fillMaxSize lets the box take all the space the parent column offers, so Center puts the
    // spinner in the middle of that area rather than at its top.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // This inner column stacks the spinner above its caption and centers both horizontally.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = brandSecondary)
            Spacer(Modifier.height(8.dp))
            Text("Loading seasons and episodes...", color = brandMutedText, fontSize = 11.sp)
        }
    }
}

@Composable
internal fun ColumnScope.emptyEpisodesContent() {
    // This uses the same full-size centered box as the loading state, so the message appears where
    // the spinner was.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        EmptyText("No episodes found for this series.")
    }
}

@Composable
internal fun ColumnScope.noProvidersContent() {
    // Unlike the other states, this only fills the width and keeps Arrangement.Top, so the prompt
    // stays near the top.
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("NO PROVIDERS SAVED", color = brandSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text("Select ADD PROVIDER to enter a portal URL, username and password.", color = brandText, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

@Composable
internal fun LazyItemScope.brandLogoItem() {
    // fillMaxWidth with Center centers the logo across the whole width of the list row.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        BrandLogo(82, 0)
    }
}
