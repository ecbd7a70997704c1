package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the portrait main menu.
object `ComposableSingletons$PortraitMainMenuKt` {
    /**
     * One line at 11.sp, matching RESTART APP below so both buttons read alike.
     */
    internal val `lambda$-460988645`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -460988645,
        false
    ) @Composable { _: RowScope ->
        Text("EXIT APP", fontSize = 11.sp, maxLines = 1)
    } as (RowScope, Composer, Int) -> Unit
    /**
     * The cast's Int parameter carries the composer's change flags. The RowScope argument is
     * ignored.
     */
    internal val `lambda$1915065764`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        1915065764,
        false
    ) @Composable { _: RowScope ->
        Text("RESTART APP", fontSize = 11.sp, maxLines = 1)
    } as (RowScope, Composer, Int) -> Unit
}
