/*
 * Holds the chosen regions, routes, interval in minutes and announcement switch, plus a default
 * and a rule that forces the interval into an allowed list.
 */
package at.velravan.fahrtmix.domain.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState.*
import at.velravan.fahrtmix.domain.traffic.Motorway.*

data class UserSettings(
    val regions: Set<AustrianState>,
    val routes: Set<Motorway>,
    val intervalMinutes: Int,
    val announcementsEnabled: Boolean,
) {
    companion object {
        /**
         * default.intervalMinutes must stay in this list, or coerceInterval returns a disallowed
         * value.
         */
        val AllowedIntervals = listOf(5, 10, 15, 30)

        val default = UserSettings(
            regions = setOf(WIEN, NIEDEROESTERREICH, OBEROESTERREICH),
            routes = setOf(A1, A2, A4, A22, A23, S1),
            intervalMinutes = 10,
            announcementsEnabled = true,
        )

        /**
         * Any value outside AllowedIntervals falls back to the default's 10. For example, 7
         * becomes 10, while 15 stays 15.
         */
        fun coerceInterval(minutes: Int): Int =
            if (minutes in AllowedIntervals) minutes else default.intervalMinutes
    }
}
