/*
 * Tracks which owner is currently playing by keeping its stop callback, so that registering a new
 * owner stops every other one. Each method changes the map while holding the lock, copies out the
 * callbacks it removed, and runs them only after leaving the lock, so a slow callback never holds
 * the lock.
 */
package com.sollenex.app

object ActivePlaybackRegistry {
    private val lock = Any()
    /**
     * Holds at most one entry, because register clears the map before inserting and nothing else
     * adds to it.
     */
    private val activeStopActions = linkedMapOf<Any, () -> Unit>()

    fun register(owner: Any, stopAction: () -> Unit) {
        val previous = synchronized(lock) {
            val others = activeStopActions
                .filterKeys { it !== owner }
                .values
                .toList()
            activeStopActions.clear()
            activeStopActions[owner] = stopAction
            others
        }
        PlaybackDiagnostics.event("registry_register", playerId = PlaybackDiagnostics.objectKey(owner), details = "previous=${previous.size}")
        // Stop actions of the replaced owners are caught and dropped without logging, unlike the
        // other stop paths.
        previous.forEach { runCatching(it) }
    }

    fun stopOthers(owner: Any) {
        val stopping = synchronized(lock) {
            val targets = activeStopActions
                .filterKeys { it !== owner }
                .values
                .toList()
            activeStopActions.keys.filter { it !== owner }.forEach(activeStopActions::remove)
            targets
        }
        if (stopping.isNotEmpty()) {
            PlaybackDiagnostics.event("registry_stop_others", playerId = PlaybackDiagnostics.objectKey(owner), details = "count=${stopping.size}")
        }
        stopping.forEach { stopAction ->
            runCatching(stopAction).onFailure { failure ->
                PlaybackDiagnostics.error("registry_stop_other_failed", failure)
            }
        }
    }

    fun unregister(owner: Any) {
        // False when the owner was never registered or was already removed by another owner's
        // register or stopOthers.
        val removed = synchronized(lock) { activeStopActions.remove(owner) != null }
        PlaybackDiagnostics.event("registry_unregister", playerId = PlaybackDiagnostics.objectKey(owner), details = "removed=$removed")
    }

    fun hasActive(): Boolean = synchronized(lock) { activeStopActions.isNotEmpty() }

    fun stopActive() {
        val stopping = synchronized(lock) {
            val targets = activeStopActions.values.toList()
            activeStopActions.clear()
            targets
        }
        PlaybackDiagnostics.event("registry_stop_all", details = "count=${stopping.size}")
        // Each callback runs in its own runCatching, so one failure is logged and the rest still
        // run.
        stopping.forEach { stopAction -> runCatching(stopAction).onFailure { failure -> PlaybackDiagnostics.error("registry_stop_failed", failure) } }
    }
}
