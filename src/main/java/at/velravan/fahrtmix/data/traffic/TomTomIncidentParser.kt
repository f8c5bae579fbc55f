package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.RoadNumbers
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.germanAnnouncement
import at.velravan.fahrtmix.domain.traffic.severityForIncident

import org.json.JSONObject

/**
 * Verwandelt die TomTom-Verkehrsantwort in Meldungen, die die Oberfläche schon kennt.
 *
 * Eine Meldung wird nur übernommen, wenn ihren Straßennummern eine Autobahn zugeordnet werden kann.
 */
internal object TomTomIncidentParser {

    fun parse(
        json: String,
        region: AustrianState,
        preferredRoutes: Set<Motorway> = emptySet(),
    ): List<TrafficReport> {
        // JSONObject throws on text that is not JSON, so callers must catch. A response without an
        // "incidents" array yields an empty list.
        val incidents = JSONObject(json).optJSONArray("incidents") ?: return emptyList()
        val reports: MutableList<TrafficReport> = ArrayList()
        for (index in 0 until incidents.length()) {
            // Entries that are not objects are skipped, so one bad entry does not drop the rest.
            val incident = incidents.optJSONObject(index) ?: continue
            parseIncident(incident, region, preferredRoutes)?.let(reports::add)
        }
        return reports
    }

    private fun parseIncident(
        incident: JSONObject,
        region: AustrianState,
        preferredRoutes: Set<Motorway>,
    ): TrafficReport? {
        val props = incident.optJSONObject("properties") ?: return null

        // Meldungen ohne Kategorie werden übergangen.
        if (!props.has("iconCategory")) return null

        // Incidents whose road numbers give no motorway are dropped here.
        val route = RoadNumbers.match(readRoads(props), preferredRoutes) ?: return null

        // Blank and JSON-null names become null so the announcement and the fallback id treat them
        // as absent. Long names are cut to 80 characters.
        val from = props.optString("from").trim().take(80).takeIf { it.isNotBlank() && !props.isNull("from") }
        val to = props.optString("to").trim().take(80).takeIf { it.isNotBlank() && !props.isNull("to") }
        // optInt would turn a missing or JSON-null delay into 0. Checking first keeps "unknown" as
        // null.
        val delaySeconds = if (props.has("delay") && !props.isNull("delay")) props.optInt("delay") else null
        val lengthMeters = if (props.has("length") && !props.isNull("length")) props.optDouble("length") else null
        // A missing magnitudeOfDelay reads as 0.
        val severity = severityForIncident(props.optInt("iconCategory"), props.optInt("magnitudeOfDelay"))
        // Only the first event's description is used as the cause.
        val cause = props.optJSONArray("events")?.optJSONObject(0)?.optString("description")?.trim()?.takeIf { it.isNotBlank() }

        val (headline, message) = germanAnnouncement(
            route = route,
            region = region,
            severity = severity,
            from = from,
            to = to,
            delaySeconds = delaySeconds,
            lengthMeters = lengthMeters,
            eventDescription = cause,
        )

        return TrafficReport(
            id = stableId(props.optString("id"), route, from, to),
            motorway = route,
            region = region,
            title = headline,
            description = message,
            severity = severity,
        )
    }

    /** Liest die Straßennummern; leere Einträge fallen weg. */
    private fun readRoads(props: JSONObject): List<String> {
        val array = props.optJSONArray("roadNumbers") ?: return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                val code = array.optString(index).trim()
                if (code.isNotEmpty()) add(code)
            }
        }
    }

    /**
     * Eine Kennung, die über Auffrischungen hinweg gleich bleibt. Fehlt die Kennung von TomTom,
     * wird sie aus Strecke, Anfang und Ende des Abschnitts gebildet.
     */
    private fun stableId(rawId: String?, route: Motorway, from: String?, to: String?): String {
        val raw = rawId?.trim().orEmpty()
        // optString returns the text "null" for a JSON null id, so that is treated like a missing
        // id.
        if (raw.isNotEmpty() && raw != "null") return "tomtom:$raw"
        val key = "${route.code}|${from.orEmpty()}|${to.orEmpty()}"
        // toUInt keeps the hex free of a minus sign. For example, hash -1 becomes "ffffffff".
        return "tomtom:${key.hashCode().toUInt().toString(16)}"
    }
}
