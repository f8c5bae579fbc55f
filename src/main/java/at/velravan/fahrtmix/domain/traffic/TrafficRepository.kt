package at.velravan.fahrtmix.domain.traffic

/** Supplies the current traffic events. */
interface TrafficRepository {
    /**
     * Both sets may be empty; RelevanceFilter then treats every report as irrelevant.
     */
    suspend fun currentReports(regions: Set<AustrianState>, routes: Set<Motorway>): List<TrafficReport>
}
