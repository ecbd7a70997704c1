/*
 * Holds Compose content as fixed lambdas and extension functions so callers can hand the same
 * content into layout slots. Empty-state values are ColumnScope lambdas that center a message in a
 * Box. Control labels are RowScope lambdas that each call a matching RowScope extension function
 * holding the Text. Because the properties are vals on an object, each lambda is created once and
 * shared by every call site.
 */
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
     * fillMaxSize makes the Box take the whole space the column gives it, so the message sits in
     * the middle of that area.
     */
    val noMatchingSeriesContent: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyText("No matching series in this category.")
        }
    }

    /**
     * Unlike its siblings, this Box fills only the width and pads 16 dp, so its height is the text
     * plus padding rather than the whole column.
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
            // Styled directly with brandMutedText at 13 sp instead of going through EmptyText.
            Text("Nothing watched yet.", color = brandMutedText, fontSize = 13.sp)
        }
    }

    /**
     * Draws the same message and style as nothingWatchedYetContent but is a separate instance, so
     * a change to one must be made to both to keep them alike.
     */
    val nothingWatchedYetContentAlt: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Nothing watched yet.", color = brandMutedText, fontSize = 13.sp)
        }
    }

    /**
     * Has no receiver scope, so any composable slot can take it; the text is white, semibold and
     * centered, with 24 dp horizontal and 14 dp vertical padding.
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
     * The RowScope receiver lets this lambda fill a Row-based slot, and it passes that receiver on
     * to the extension function it calls.
     */
    internal val audioEarlierLabel: @Composable RowScope.() -> Unit = {
        audioEarlierContent()
    }

    internal val audioDelayResetLabel: @Composable RowScope.() -> Unit = {
        audioDelayResetContent()
    }

    internal val audioLaterLabel: @Composable RowScope.() -> Unit = {
        audioLaterContent()
    }

    internal val controlBarExitLabel: @Composable RowScope.() -> Unit = {
        controlBarExitContent()
    }

    internal val channelDownLabel: @Composable RowScope.() -> Unit = {
        channelDownContent()
    }

    internal val lastChannelLabel: @Composable RowScope.() -> Unit = {
        lastChannelContent()
    }

    internal val rewindLabel: @Composable RowScope.() -> Unit = {
        rewindContent()
    }

    internal val audioTracksLabel: @Composable RowScope.() -> Unit = {
        audioTracksContent()
    }

    internal val controlBarBackLabel: @Composable RowScope.() -> Unit = {
        controlBarBackContent()
    }

    internal val guideLabel: @Composable RowScope.() -> Unit = {
        guideContent()
    }

    internal val channelUpLabel: @Composable RowScope.() -> Unit = {
        channelUpContent()
    }

    @Composable
    fun RowScope.audioEarlierContent() {
        // The text states a 50 ms step, so if the step changes, this label and audioLaterContent
        // must be updated together.
        Text("AUDIO EARLIER -50 ms", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.audioDelayResetContent() {
        Text("RESET TO 0", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.audioLaterContent() {
        Text("AUDIO LATER +50 ms", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.controlBarExitContent() {
        Text("EXIT", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.backContent() {
        Text("BACK", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.audioContent() {
        // maxLines = 1 keeps the label on one line in a narrow slot.
        Text("AUDIO", fontSize = 9.sp, maxLines = 1)
    }

    /**
     * This BACK is 11 sp, unlike the 10 sp BACK in backContent; the controlBarBackLabel
     * property draws this one.
     */
    @Composable
    fun RowScope.controlBarBackContent() {
        Text("BACK", fontSize = 11.sp)
    }

    @Composable
    fun RowScope.channelDownContent() {
        Text("CH -", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.lastChannelContent() {
        Text("LAST", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.guideContent() {
        Text("GUIDE", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.channelUpContent() {
        Text("CH +", fontSize = 10.sp)
    }

    @Composable
    fun RowScope.rewindContent() {
        // At 8 sp this is one of the two smallest labels, along with audioTracksContent.
        Text("RW", fontSize = 8.sp)
    }

    @Composable
    fun RowScope.audioTracksContent() {
        // Same text as audioContent but at 8 sp; audioTracksLabel draws this one.
        Text("AUDIO", fontSize = 8.sp, maxLines = 1)
    }

    @Composable
    fun RowScope.refreshContent() {
        // No fontSize is given, so the size comes from the surrounding text style.
        Text("REFRESH")
    }

    @Composable
    fun RowScope.closeContent() {
        Text("CLOSE")
    }
}
