/*
 * Tests an entered key with one incident request covering Vienna's outline and turns the outcome
 * into a pass or fail result with a German message. Exceptions from the client become
 * NetworkError, so every outcome passes through one when. A key counts as working only if the
 * response also parses.
 */
package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.AustriaBounds
import at.velravan.fahrtmix.domain.traffic.AustrianState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Prüft einen eingegebenen Schlüssel mit einer Testabfrage für Wien. */
class TomTomKeyCheck(private val client: TomTomClient) {

    suspend fun check(apiKey: String): KeyTestResult {
        val key = apiKey.trim()
        // A blank key fails here, before any request is made.
        if (key.isEmpty()) return KeyTestResult(false, "Kein Schlüssel eingegeben.")

        val outline = AustriaBounds.outline(AustrianState.WIEN)
        val url = TomTomUrls.incidentDetails(key, outline)

        return when (val result = withContext(Dispatchers.IO) {
            try { client.fetch(url) } catch (cause: Exception) { TomTomCallResult.NetworkError(cause.message ?: "Keine Verbindung") }
        }) {
            is TomTomCallResult.Ok -> {
                // The count covers only incidents that the parser could match to a motorway. A
                // parse failure returns early as a failure, even though the HTTP call succeeded.
                val count = try { TomTomIncidentParser.parse(result.body, AustrianState.WIEN).size } catch (e: Exception) { return KeyTestResult(false, "TomTom hat geantwortet, die Daten ließen sich nicht lesen.") }
                KeyTestResult(true, "TomTom antwortet. Im Testgebiet Wien sind $count passende Meldungen.")
            }
            is TomTomCallResult.HttpError -> when (result.code) {
                // 403 and 429 are the same codes that make TomTomPollState stop polling.
                403  -> KeyTestResult(false, "Schlüssel ungültig.")
                429  -> KeyTestResult(false, "Zu viele Anfragen. Der Gratis-Tarif ist gerade erschöpft.")
                else -> KeyTestResult(false, "TomTom antwortet mit Fehler ${result.code}.")
            }
            is TomTomCallResult.NetworkError -> KeyTestResult(false, "Keine Verbindung. ${result.message}")
        }
    }
}
