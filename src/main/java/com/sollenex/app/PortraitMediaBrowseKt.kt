package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the portrait media browser.
object `ComposableSingletons$PortraitMediaBrowseKt` {
    /**
     * Size comes from the shared MSP_ACTION_MOBILE_FONT, so changing it resizes CATEGORIES and
     * MAIN MENU together. Bold and one line keep both labels uniform.
     */
    internal val `lambda$2125625420`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        2125625420,
        false
    ) @Composable { _: RowScope ->
        Text(
            "CATEGORIES",
            fontSize = MSP_ACTION_MOBILE_FONT,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    } as (RowScope, Composer, Int) -> Unit
    /**
     * Styled the same as CATEGORIES so both action buttons match.
     */
    internal val `lambda$1112419427`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        1112419427,
        false
    ) @Composable { _: RowScope ->
        Text(
            "MAIN MENU",
            fontSize = MSP_ACTION_MOBILE_FONT,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    } as (RowScope, Composer, Int) -> Unit
    /**
     * Without maxLines this label may wrap at 10.sp rather than being cut off.
     */
    internal val `lambda$2016683961`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        2016683961,
        false
    ) @Composable { _: RowScope ->
        Text("REFRESH PLAYLIST", fontSize = 10.sp)
    } as (RowScope, Composer, Int) -> Unit
    /**
     * Smallest label here at 9.sp, and it may also wrap.
     */
    internal val `lambda$490685077`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        490685077,
        false
    ) @Composable { _: RowScope ->
        Text("CLOSE", fontSize = 9.sp)
    } as (RowScope, Composer, Int) -> Unit
}
