package com.sollenex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable content for the empty-list and offline messages of MainActivity.kt.
object ComposableSingletonsMainActivity {
    /**
     * Each property holds one lambda created when the object is initialised, so every use passes
     * the same instance instead of building new content on each call.
     */
    val noMatchingSeriesContent: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyText("No matching series in this category.")
        }
    }

    /**
     * Fills only the width, padded by 16 dp, so the message takes its own height rather than all
     * the space left in the column, unlike the fillMaxSize siblings.
     */
    val noCatchUpChannelContent: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            EmptyText("No Catch Up channel selected.")
        }
    }

    val nothingWatchedYetContent: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Nothing watched yet.", color = brandMutedText, fontSize = 13.sp)
        }
    }

    /**
     * Same content as nothingWatchedYetContent, held as a separate lambda instance.
     */
    val nothingWatchedYetContentAlt: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Nothing watched yet.", color = brandMutedText, fontSize = 13.sp)
        }
    }

    /**
     * Has no ColumnScope receiver, so it can be placed in any layout, not only inside a Column.
     */
    val streamOfflineText: @Composable () -> Unit = {
        Text(
            "Stream currently offline",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
    }

    val noSeriesSelectedContent: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyText("No series selected.")
        }
    }
}
