/*
 * A DisposableEffect result whose dispose step does nothing when the effect leaves.
 */
package com.sollenex.app

private class OnDispose1 : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
    }
}
