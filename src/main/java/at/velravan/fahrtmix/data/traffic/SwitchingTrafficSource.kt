/*
 * Delegates each fetch to the live source when hasLiveKey reports true and to the sample source
 * otherwise, passing the filters through unchanged.
 */
package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.TrafficSource

class SwitchingTrafficSource(
    private val hasLiveKey: suspend () -> Boolean,
    private val sample: TrafficSource,
    private val live: TrafficSource,
) : TrafficSource {
    override suspend fun fetchReports(
        regions: Set<AustrianState>,
        routes: Set<Motorway>,
    ): List<TrafficReport> {
        // The check runs on every call, so a key change applies to the next fetch.
        val source = if (hasLiveKey()) live else sample
        return source.fetchReports(regions, routes)
    }
}
