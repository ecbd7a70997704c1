/*
 * Wraps cancelling an item move as a no-argument function object that passes the moving item id,
 * saved original order and expanded item states to the shared cancel routine.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlin.Pair

internal class CancelItemMoveAction(
    private val movingItemId: MutableState<String?>,
    private val moveItemOriginalOrder: MutableState<List<Pair<String, String>>?>,
    private val expandedItems: MutableState<List<Pair<String, String>>>,
) : () -> Unit {
    override fun invoke() {
        manageCategoriesScreenCancelItemMove(movingItemId, moveItemOriginalOrder, expandedItems)
    }
}
