/*
 * Holds at most one shared text with an optional subject. A later offer replaces any unconsumed
 * entry, and consume resets it to null.
 */
package at.velravan.fahrtmix.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hält einen geteilten Eintrag, bis er mit [consume] verbraucht wird.
 */
object ShareInbox {
    private val pendingState = MutableStateFlow<SharePayload?>(null)
    /**
     * Observers get only this read-only view.
     */
    val pending: StateFlow<SharePayload?> = pendingState.asStateFlow()

    fun offer(text: String, subject: String?) {
        pendingState.value = SharePayload(text, subject)
    }

    fun consume() {
        pendingState.value = null
    }
}
