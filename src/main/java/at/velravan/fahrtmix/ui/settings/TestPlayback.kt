/*
 * Tracks a test playback through idle, running and finished states; only Finished carries a
 * SpeakOutcome.
 */
package at.velravan.fahrtmix.ui.settings

import at.velravan.fahrtmix.service.SpeakOutcome

/** State of a test playback. */
sealed interface TestPlayback {
    data object Idle : TestPlayback
    data object Running : TestPlayback
    data class Finished(val outcome: SpeakOutcome) : TestPlayback
}
