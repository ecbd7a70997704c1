package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the track selection UI.
object ExoTrackSelectionLabels {
    /**
     * maxLines = 1 stops the label from wrapping.
     */
    internal val autoDefaultLabel: @Composable RowScope.() -> Unit = {
        Text("AUTO / DEFAULT", fontSize = 11.sp, maxLines = 1)
    }
    /**
     * Uses the same 11.sp single-line style as the AUTO / DEFAULT label.
     */
    internal val exitLabel: @Composable RowScope.() -> Unit = {
        Text("EXIT", fontSize = 11.sp, maxLines = 1)
    }
}
