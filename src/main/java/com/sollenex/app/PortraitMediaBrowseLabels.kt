/*
 * Four RowScope composable labels: two bold single-line ones use the shared MSP_ACTION_MOBILE_FONT
 * size, and two smaller ones use fixed sizes.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the portrait media browser.
object PortraitMediaBrowseLabels {
    /**
     * maxLines = 1 clips overflow instead of wrapping.
     */
    internal val categoriesLabel: @Composable RowScope.() -> Unit = {
        Text(
            "CATEGORIES",
            fontSize = MSP_ACTION_MOBILE_FONT,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
    /**
     * Same style as categoriesLabel, so changing the shared constant resizes both.
     */
    internal val mainMenuLabel: @Composable RowScope.() -> Unit = {
        Text(
            "MAIN MENU",
            fontSize = MSP_ACTION_MOBILE_FONT,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
    /**
     * Without maxLines, this label can wrap in a narrow row.
     */
    internal val refreshPlaylistLabel: @Composable RowScope.() -> Unit = {
        Text("REFRESH PLAYLIST", fontSize = 10.sp)
    }
    /**
     * At 9.sp this is the smallest label here, and it can also wrap.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text("CLOSE", fontSize = 9.sp)
    }
}
