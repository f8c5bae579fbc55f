package at.velravan.fahrtmix.domain.traffic

/** Supplies the current traffic events. */
interface TrafficSource {
    /**
     * An empty regions set can be derived from routes via RegionQuery.regionsToQuery.
     */
    suspend fun fetchReports(
        regions: Set<AustrianState>,
        routes: Set<Motorway>,
    ): List<TrafficReport>
}
