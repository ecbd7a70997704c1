package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the portrait main menu.
object PortraitMainMenuLabels {
    /**
     * One line at 11.sp, matching RESTART APP below so both buttons read alike.
     */
    val exitAppLabel: @Composable RowScope.() -> Unit = {
        Text("EXIT APP", fontSize = 11.sp, maxLines = 1)
    }
    /**
     * The RowScope receiver is ignored.
     */
    val restartAppLabel: @Composable RowScope.() -> Unit = {
        Text("RESTART APP", fontSize = 11.sp, maxLines = 1)
    }
}
