/*
 * Maps each listed motorway to the Austrian states it runs through and answers lookups from that
 * fixed table. When no regions are configured, RegionQuery unions these sets over the configured
 * routes, so this table decides which states get queried in that case.
 */
package at.velravan.fahrtmix.domain.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState.*

/** Which Bundesländer each motorway runs through. */
object MotorwayCoverage {
    // Motorway values without an entry here are simply absent from the table.
    private val coverage: Map<Motorway, Set<AustrianState>> = mapOf(
        Motorway.A1 to setOf(WIEN, NIEDEROESTERREICH, OBEROESTERREICH, SALZBURG),
        Motorway.A2 to setOf(WIEN, NIEDEROESTERREICH, BURGENLAND, STEIERMARK, KAERNTEN),
        Motorway.A4 to setOf(WIEN, NIEDEROESTERREICH, BURGENLAND),
        Motorway.A7 to setOf(OBEROESTERREICH),
        Motorway.A8 to setOf(OBEROESTERREICH),
        Motorway.A9 to setOf(OBEROESTERREICH, STEIERMARK),
        Motorway.A10 to setOf(SALZBURG, KAERNTEN),
        Motorway.A12 to setOf(TIROL),
        Motorway.A13 to setOf(TIROL),
        Motorway.A14 to setOf(VORARLBERG),
        Motorway.A21 to setOf(NIEDEROESTERREICH),
        Motorway.A22 to setOf(WIEN, NIEDEROESTERREICH),
        Motorway.A23 to setOf(WIEN),
        Motorway.A25 to setOf(OBEROESTERREICH),
        Motorway.S1 to setOf(WIEN, NIEDEROESTERREICH),
        Motorway.S6 to setOf(NIEDEROESTERREICH, STEIERMARK),
        Motorway.S16 to setOf(TIROL, VORARLBERG),
    )

    // A missing motorway yields an empty set instead of null, so it adds no states to a union.
    fun states(route: Motorway): Set<AustrianState> = coverage[route] ?: emptySet()
}
