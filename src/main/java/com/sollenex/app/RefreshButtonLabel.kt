/*
 * Chooses the refresh button's single-line text from the loading flag and the id of the provider
 * currently being updated.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

internal class RefreshButtonLabel(
    private val isAllPlaylistsLoading: Boolean,
    private val updatingProviderId: String,
    private val profile: ProviderProfile,
    private val actionButtonTextSize: TextUnit,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = when {
                !isAllPlaylistsLoading -> "REFRESH DEMO"
                // While loading, only the profile whose id matches updatingProviderId reads
                // REFRESHING...; every other row shows PLEASE WAIT.
                updatingProviderId == profile.id -> "REFRESHING..."
                else -> "PLEASE WAIT"
            },
            fontSize = actionButtonTextSize,
            maxLines = 1,
        )
    }
}
