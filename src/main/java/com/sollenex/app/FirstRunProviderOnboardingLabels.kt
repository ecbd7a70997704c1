/*
 * Supplies one composable text lambda typed with a RowScope receiver for a row content slot.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the first-run onboarding.
object FirstRunProviderOnboardingLabels {
    /**
     * Without maxLines this long label may wrap, and TextAlign.Center centers each wrapped line.
     */
    val continueWithoutProviderLabel: @Composable RowScope.() -> Unit = {
        Text(
            "CONTINUE WITHOUT PROVIDER",
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    }
}
