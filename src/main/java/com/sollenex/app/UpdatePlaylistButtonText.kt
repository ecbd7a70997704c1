/*
 * Chooses the label of the update-playlist button from the loading flag, the demo flag and which
 * provider is updating. When nothing is loading, the label offers the action.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

internal class UpdatePlaylistButtonText(
    private val isAllPlaylistsLoading: Boolean,
    private val isDemo: Boolean,
    private val updatingProviderId: String,
    private val profile: ProviderProfile,
    private val actionButtonTextSize: TextUnit
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (!isAllPlaylistsLoading) {
            if (isDemo) "REFRESH DEMO" else "UPDATE PLAYLIST"
        } else {
            // While loading, only the profile whose id matches updatingProviderId shows progress.
            // Every other profile shows PLEASE WAIT.
            if (updatingProviderId == profile.id) {
                if (isDemo) "REFRESHING..." else "UPDATING..."
            } else {
                "PLEASE WAIT"
            }
        }, fontSize = actionButtonTextSize, maxLines = 1)
    }
}
