package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the portrait player UI.
object PortraitPlayerLabels {
    /**
     * 12.sp is larger than the 11.sp labels elsewhere. One line keeps it from wrapping.
     */
    internal val mainMenuLabel: @Composable RowScope.() -> Unit = {
        Text("MAIN MENU", fontSize = 12.sp, maxLines = 1)
    }
    /**
     * Same size and line limit as MAIN MENU so the two buttons match.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("BACK", fontSize = 12.sp, maxLines = 1)
    }
}
