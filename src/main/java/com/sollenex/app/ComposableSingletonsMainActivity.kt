package com.sollenex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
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

// Composable content for the empty-list and offline messages of MainActivity.kt, and the labels of
// the VLC player's control bar and audio-sync panel.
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

    /**
     * Kept as vals in a singleton so each lambda is created once and the same instance is reused
     * on every recomposition. RowScope is the receiver material3 Button gives its content.
     */
    internal val lambda1030891229: @Composable RowScope.() -> Unit = {
        lambda457888286Content()
    }

    internal val lambda1245929680: @Composable RowScope.() -> Unit = {
        lambda1702274649Content()
    }

    internal val lambda104141509: @Composable RowScope.() -> Unit = {
        lambda135207654Content()
    }

    internal val lambda1326103815: @Composable RowScope.() -> Unit = {
        lambda1972689957Content()
    }

    internal val lambda1251327106: @Composable RowScope.() -> Unit = {
        lambda2086747415Content()
    }

    internal val lambda1303491158: @Composable RowScope.() -> Unit = {
        lambda1452774816Content()
    }

    internal val lambda1142309754: @Composable RowScope.() -> Unit = {
        lambda1130890215Content()
    }

    internal val lambda1076813996: @Composable RowScope.() -> Unit = {
        lambda202598305Content()
    }

    internal val lambda1241757617: @Composable RowScope.() -> Unit = {
        lambda1241757617Content()
    }

    internal val lambda1263832543: @Composable RowScope.() -> Unit = {
        lambda1263832543Content()
    }

    internal val lambda1074890270: @Composable RowScope.() -> Unit = {
        lambda1074890270Content()
    }

    /**
     * The 50 ms here is only label text; nothing in this file sets the step size.
     */
    @Composable
    fun RowScope.lambda457888286Content() {
        Text("AUDIO EARLIER -50 ms", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1702274649Content() {
        Text("RESET TO 0", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda135207654Content() {
        Text("AUDIO LATER +50 ms", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1972689957Content() {
        Text("EXIT", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1724013539Content() {
        Text("BACK", fontSize = 10.sp)
    }

    /**
     * maxLines = 1 keeps the label from wrapping; text that does not fit is clipped instead.
     */
    @Composable
    fun RowScope.lambda1795506440Content() {
        Text("AUDIO", fontSize = 9.sp, maxLines = 1)
    }

    /**
     * This BACK is 11 sp, unlike the 10 sp BACK in lambda1724013539Content; the lambda1241757617
     * property draws this one.
     */
    @Composable
    fun RowScope.lambda1241757617Content() {
        Text("BACK", fontSize = 11.sp)
    }

    @Composable
    fun RowScope.lambda2086747415Content() {
        Text("CH -", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1452774816Content() {
        Text("LAST", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1263832543Content() {
        Text("GUIDE", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1074890270Content() {
        Text("CH +", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lambda1130890215Content() {
        Text("RW", fontSize = 8.sp)
    }

    @Composable
    fun RowScope.lambda202598305Content() {
        Text("AUDIO", fontSize = 8.sp, maxLines = 1)
    }

    /**
     * With no fontSize, the size comes from the surrounding text style instead of a fixed sp
     * value.
     */
    @Composable
    fun RowScope.lambda617591839Content() {
        Text("REFRESH")
    }

    @Composable
    fun RowScope.lambda507567434Content() {
        Text("CLOSE")
    }
}
