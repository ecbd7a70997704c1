/*
 * Wraps one item's id and name as a no-argument callback.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class SetCustomMembershipItem(
    private val itemId: String,
    private val itemName: String,
    private val customMembershipItem: MutableState<Pair<String, String>?>,
) : () -> Unit {
    override fun invoke() {
        // Each call builds a new pair with the id first and the name second.
        manageCategoriesScreenSetCustomMembershipItem(
            customMembershipItem = customMembershipItem,
            value = itemId to itemName,
        )
    }
}
