/*
 * Draws one programme tile of a lazy list for the programme at index. The click handler captures
 * that programme object, so a click passes the same programme to onProgrammeClicked.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CatchUpOptionsProgrammeItem(
    private val items: List<EpgProgram>,
    private val onProgrammeClicked: (EpgProgram) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val programme = items[index]
        CatchUpProgrammeTile(
            programme = programme,
            onClick = { onProgrammeClicked(programme) }
        )
    }
}
