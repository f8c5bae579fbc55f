package at.velravan.fahrtmix.domain.traffic

/** Pure helper that derives the regions to query. */
object RegionQuery {
    /** Regions to query: the configured regions, or — if only routes are given — the union of the routes' states. */
    fun regionsToQuery(regions: Set<AustrianState>, routes: Set<Motorway>): Set<AustrianState> =
        regions.ifEmpty { routes.flatMap { MotorwayCoverage.states(it) }.toSet() }
}
