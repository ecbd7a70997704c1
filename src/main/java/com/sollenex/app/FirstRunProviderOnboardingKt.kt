package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Label contents for the FocusOrangeButton rows of the first-run onboarding.
object `ComposableSingletons$FirstRunProviderOnboardingKt` {
    /**
     * With no maxLines this long label may wrap, and Center keeps each wrapped line aligned within
     * the button.
     */
    internal val `lambda$608420466`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        608420466,
        false
    ) @Composable { _: RowScope ->
        Text(
            "CONTINUE WITHOUT PROVIDER",
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    } as (RowScope, Composer, Int) -> Unit
}
