package at.velravan.fahrtmix.data.traffic

import android.util.Log

import at.velravan.fahrtmix.domain.traffic.AustriaBounds
import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.TrafficSource

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holt die Verkehrs-Meldungen von TomTom.
 *
 * Die Bewertung jeder Antwort und die Entscheidung, wann das laufende Abholen
 * beendet wird, sitzen in [TomTomPollState]; diese Klasse hier geht nur die
 * Kacheln der Reihe nach durch.
 *
 * Gelingt keine einzige Abfrage, wird die letzte brauchbare Liste ausgeliefert
 * statt "keine Verkehrsmeldungen".
 */
class TomTomTrafficSource(
    /** Liefert den API-Schlüssel erst beim Abruf; ist er leer, gibt es keine Meldungen. */
    private val apiKey: suspend () -> String,
    private val client: TomTomClient,
) : TrafficSource {

    /**
     * Die letzte Liste eines gelungenen Abrufs - wird ausgeliefert, wenn der
     * aktuelle Abruf keinen Erfolg hat.
     */
    private val cache = AtomicReference<List<TrafficReport>>(emptyList())

    override suspend fun fetchReports(
        regions: Set<AustrianState>,
        routes: Set<Motorway>,
    ): List<TrafficReport> {
        // Empty regions or a blank key return an empty list directly; the cache is neither read
        // nor replaced.
        if (regions.isEmpty()) return emptyList()
        val key = apiKey().trim()
        if (key.isEmpty()) return emptyList()

        var poll = TomTomPollState()
        // Sorting by name fixes the tile order on every call, independent of the set's iteration
        // order, so an early stop always leaves out the same regions.
        poll@ for (region in regions.sortedBy { it.name }) { // sortiert nach Name
            for (tile in AustriaBounds.tiles(region)) {
                if (poll.stop) break@poll
                // The request runs on the IO dispatcher. Any exception becomes a NetworkError, so
                // one failing tile goes into the poll state and the remaining tiles are still
                // tried.
                val result = withContext(Dispatchers.IO) {
                    try {
                        client.fetch(TomTomUrls.incidentDetails(key, tile))
                    } catch (e: Exception) {
                        TomTomCallResult.NetworkError(e.message ?: "Keine Verbindung")
                    }
                }
                when (result) {
                    is TomTomCallResult.HttpError -> Log.w(TAG, "TomTom HTTP ${result.code}")
                    is TomTomCallResult.NetworkError -> Log.w(TAG, "TomTom ohne Verbindung")
                    else -> Unit
                }
                poll = poll.absorb(result, region, routes)
            }
            // Ist das Abholen beendet, werden auch keine weiteren Regionen abgefragt.
            if (poll.stop) break
        }

        // Overlapping tiles can deliver the same incident; only the first report per id is kept.
        val collected = poll.reports.distinctBy { it.id }

        // An empty list from a successful fetch also replaces the cache.
        return if (poll.hadSuccess) {
            // Nur ein Abruf mit mindestens einer gelungenen Abfrage wird zurückgelegt.
            cache.set(collected)
            collected
        } else {
            // Nur Fehler - ausgeliefert wird die letzte brauchbare Liste.
            cache.get()
        }
    }

    private companion object {
        const val TAG = "TomTomTraffic"
    }
}
