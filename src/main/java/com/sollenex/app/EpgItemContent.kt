/*
 * Renders the EPG program at a lazy-list index as a compact row; the index must lie within items.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EpgItemContent(
    private val items: List<EpgProgram>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        CompactEpgProgramRow(items[index])
    }
}
