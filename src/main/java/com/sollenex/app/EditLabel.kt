/*
 * Supplies the edit button's single-line text, shortened to one word when mobilePortrait is true
 * so it fits narrow button rows.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

internal class EditLabel(
    private val mobilePortrait: Boolean,
    private val actionButtonTextSize: TextUnit,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (mobilePortrait) "EDIT" else "EDIT LOGIN DETAILS",
            fontSize = actionButtonTextSize,
            maxLines = 1,
        )
    }
}
