/*
 * Shows ACTIVE for the active profile and USE otherwise, in 11sp text, one size above the delete
 * label.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.ProviderProfilesScreenUseLabel(
    isActive: Boolean
) {
    Text(if (isActive) "ACTIVE" else "USE", fontSize = 11.sp)
}
