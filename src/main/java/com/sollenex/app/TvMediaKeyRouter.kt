/*
 * Sends key events to the single installed handler; a new install replaces the old one, and handle
 * returns false when none is set.
 */
package com.sollenex.app

import android.view.KeyEvent

internal object TvMediaKeyRouter {
    private var activeHandler: ((KeyEvent) -> Boolean)? = null
    private var activeOwner: Any? = null

    fun install(owner: Any, handler: (KeyEvent) -> Boolean) {
        activeOwner = owner
        activeHandler = handler
    }

    fun remove(owner: Any) {
        // The identity check stops a replaced owner from removing its successor's handler.
        if (activeOwner === owner) {
            activeOwner = null
            activeHandler = null
        }
    }

    fun clear() {
        activeOwner = null
        activeHandler = null
    }

    fun handle(event: KeyEvent): Boolean {
        val handler = activeHandler ?: return false
        return handler(event)
    }
}
