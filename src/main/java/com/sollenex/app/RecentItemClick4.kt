/*
 * Zero-argument click handler that forwards its stored RecentItem to onRecentClicked.
 */
package com.sollenex.app

internal class RecentItemClick4(
    private val onRecentClicked: (RecentItem) -> Unit,
    private val item: RecentItem
) : Function0<Unit> {
    override fun invoke() {
        onRecentClicked.invoke(item)
    }

}
