package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.RegionQuery
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.TrafficRepository
import at.velravan.fahrtmix.domain.traffic.TrafficSource

/**
 * Verbindet Daten und Domäne: löst die Region-Auswahl auf ([RegionQuery]) und
 * gibt die Verkehrs-Meldungen der [TrafficSource] zurück.
 */
class TrafficRepositoryImpl(
    private val source: TrafficSource,
) : TrafficRepository {

    override suspend fun currentReports(
        regions: Set<AustrianState>,
        routes: Set<Motorway>,
    ): List<TrafficReport> {
        // Only the set resolved by RegionQuery is queried. The selected routes go on to the source
        // unchanged. If the resolved set is empty, the source returns an empty list without using
        // its cache.
        val toQuery = RegionQuery.regionsToQuery(regions, routes)
        return source.fetchReports(toQuery, routes)
    }
}
