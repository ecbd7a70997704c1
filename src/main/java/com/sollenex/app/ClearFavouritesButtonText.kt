/*
 * Builds the label for a two-tap clear-favourites button from the shared pendingActionKey state.
 * The label swaps to a confirmation prompt while that state equals favouritesKey.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit

internal class ClearFavouritesButtonText(
    private val favouritesKey: String,
    private val mobilePortrait: Boolean,
    private val actionButtonTextSize: TextUnit,
    private val pendingActionKey: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading pendingActionKey.value here means the label is recomposed whenever that shared
        // state changes.
        val pendingFavouritesClear = pendingActionKey.value == favouritesKey
        Text(if (pendingFavouritesClear) {
            // Portrait layouts get the shorter wording in both states.
            if (mobilePortrait) "CONFIRM" else "CONFIRM CLEAR LIST"
        } else {
            if (mobilePortrait) "CLEAR FAVS" else "CLEAR FAVOURITES"
        }, fontSize = actionButtonTextSize, maxLines = 1)
    }
}
