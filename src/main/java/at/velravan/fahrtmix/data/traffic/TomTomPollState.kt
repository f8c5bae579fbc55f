package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.TrafficReport

/**
 * Der Zwischenstand, den die Abfragen der einzelnen Gebiete nacheinander weiterreichen.
 *
 * Ein abgelehnter Schlüssel (403), zu viele Anfragen (429) oder ein Netzfehler beenden die
 * weiteren Abfragen. Andere HTTP-Fehler und unlesbare Antworten lassen den Stand unverändert.
 */
internal data class TomTomPollState(
    val reports: List<TrafficReport> = emptyList(),
    val hadSuccess: Boolean = false,
    val stop: Boolean = false,
) {
    fun absorb(
        result: TomTomCallResult,
        region: AustrianState,
        preferredRoutes: Set<Motorway>,
    ): TomTomPollState {
        // Once stopped, later results are ignored, even successful ones.
        if (stop) return this
        return when (result) {
            is TomTomCallResult.Ok -> {
                val parsed = try {
                    TomTomIncidentParser.parse(result.body, region, preferredRoutes)
                } catch (e: Exception) {
                    // An unreadable body leaves reports and hadSuccess unchanged.
                    return this
                }
                // Reports are appended in call order. The same incident seen from two regions
                // appears twice.
                copy(reports = reports + parsed, hadSuccess = true)
            }
            is TomTomCallResult.HttpError -> when (result.code) {
                // Schlüssel weg und Grenze erreicht gelten für alle Gebiete gleich.
                403,
                429 -> copy(stop = true)
                else -> this
            }
            // Kein Netz, kein Ergebnis irgendwo.
            is TomTomCallResult.NetworkError -> copy(stop = true)
        }
    }
}
