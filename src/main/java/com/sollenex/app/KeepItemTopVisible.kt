/*
 * Waits 35 ms, then animates the list so the item at itemIndex sits headerClearancePx below the
 * list's start.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

internal suspend fun keepItemTopVisible(listState: LazyListState, itemIndex: Int, headerClearancePx: Int) {
    delay(35)
    listState.animateScrollToItem(index = itemIndex, scrollOffset = -headerClearancePx)
}
