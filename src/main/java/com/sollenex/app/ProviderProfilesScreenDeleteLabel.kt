/*
 * Renders the delete button's label. It shows CONFIRM DELETE while pendingDeleteIdState holds this
 * profile's id, so the label follows the two-press delete toggle.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.ProviderProfilesScreenDeleteLabel(
    profile: ProviderProfile,
    pendingDeleteIdState: MutableState<String?>
) {
    Text(
        text = if (pendingDeleteIdState.value == profile.id) "CONFIRM DELETE" else "DELETE",
        fontSize = 10.sp,
        maxLines = 1
    )
}
