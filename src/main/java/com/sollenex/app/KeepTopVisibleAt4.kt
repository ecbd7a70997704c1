/*
 * Callback that passes its stored providerItemIndex to keepItemTopVisible when invoked.
 */
package com.sollenex.app

internal class KeepTopVisibleAt4(
    private val keepItemTopVisible: (Int) -> Unit,
    private val providerItemIndex: Int,
) : () -> Unit {
    override fun invoke() {
        keepItemTopVisible(providerItemIndex)
    }
}
