/*
 * Wraps the start of a move for one item as a no-argument callback that a click handler can hold.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class BeginItemMove(
    private val itemId: String,
    private val movingCategory: MutableState<String?>,
    private val movingItemId: MutableState<String?>,
    private val expandedCategory: MutableState<String?>,
    private val expandedItems: MutableState<List<Pair<String, String>>>,
    private val moveItemOriginalOrder: MutableState<List<Pair<String, String>>?>,
) : () -> Unit {
    /**
     * Passes the captured item id and five state holders straight to
     * manageCategoriesScreenBeginItemMove; this class itself reads or writes none of them.
     */
    override fun invoke() {
        manageCategoriesScreenBeginItemMove(
            movingCategory = movingCategory,
            movingItemId = movingItemId,
            expandedCategory = expandedCategory,
            expandedItems = expandedItems,
            moveItemOriginalOrder = moveItemOriginalOrder,
            itemId = itemId,
        )
    }
}
