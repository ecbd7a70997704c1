/*
 * Binds providerItemIndex to a scroll callback so it can be invoked with no arguments.
 */
package com.sollenex.app

internal class ScrollToProviderItemAfterResetDemo(
    private val keepItemTopVisible: (itemIndex: Int) -> Unit,
    private val providerItemIndex: Int
) : () -> Unit {
    override fun invoke() {
        keepItemTopVisible(providerItemIndex)
    }
}
