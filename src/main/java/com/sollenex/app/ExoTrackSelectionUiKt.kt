package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the track selection UI.
object `ComposableSingletons$ExoTrackSelectionUiKt` {
    /**
     * The number identifies this group to the composer. false leaves it untracked, since the label
     * captures nothing. maxLines = 1 stops the label from wrapping.
     */
    internal val `lambda$-1651948119`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -1651948119,
        false
    ) @Composable { _: RowScope ->
        Text("AUTO / DEFAULT", fontSize = 11.sp, maxLines = 1)
    } as (RowScope, Composer, Int) -> Unit
    /**
     * Uses the same 11.sp single-line style as the AUTO / DEFAULT label.
     */
    internal val `lambda$1740431621`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        1740431621,
        false
    ) @Composable { _: RowScope ->
        Text("EXIT", fontSize = 11.sp, maxLines = 1)
    } as (RowScope, Composer, Int) -> Unit
}
