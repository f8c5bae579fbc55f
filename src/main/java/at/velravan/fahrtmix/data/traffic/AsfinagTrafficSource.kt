/*
 * Stands in as a TrafficSource that ignores the requested regions and routes: with a blank key it
 * returns an empty list, and with any non-blank key it throws UnsupportedOperationException.
 */
package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.TrafficSource

class AsfinagTrafficSource(private val apiKey: String = "") : TrafficSource {
    override suspend fun fetchReports(
        regions: Set<AustrianState>,
        routes: Set<Motorway>,
    ): List<TrafficReport> {
        if (apiKey.isNotBlank()) {
            throw UnsupportedOperationException(
                "AsfinagTrafficSource ist nur die Integrationsstelle. Den HTTP-Aufruf hier ergänzen und die Klasse in AppContainer einhängen."
            )
        }
        // The default empty key lands here, so callers get no reports.
        return emptyList()
    }
}
