package com.sollenex.app

// Movie action that does nothing.
internal object MovieNoOpAction : () -> Unit {
    /**
     * One shared instance serves wherever a movie action must do nothing.
     */
    override fun invoke() {
    }
}
