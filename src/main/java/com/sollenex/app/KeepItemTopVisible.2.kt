package com.sollenex.app

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

private suspend fun keepItemTopVisible(
    listState: LazyListState,
    index: Int,
    scrollOffsetPx: Int
) {
    // Short pause, then scroll so the item's top sits scrollOffsetPx below the list top.
    delay(35L)
    // This suspends until the animation ends. Cancelling the caller stops both the pause and the
    // scroll.
    listState.animateScrollToItem(
        index = index,
        scrollOffset = -scrollOffsetPx
    )
}
