package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.BoundingBox

import java.net.URLEncoder

/** Adresse für TomToms Verkehrsdienst, eine Abfrage pro Kachel. */
internal object TomTomUrls {

    /** The system property fahrtmix.tomtom.endpoint points it elsewhere, e.g. at the stand-in in stubs/. */
    val ENDPOINT: String
        get() = System.getProperty("fahrtmix.tomtom.endpoint", "https://api.tomtom.com/traffic/services/5/incidentDetails")

    /**
     * The key is trimmed here too, so a caller's untrimmed key still yields a clean parameter.
     */
    fun incidentDetails(apiKey: String, box: BoundingBox): String {
        val fields = "{incidents{type,geometry{type,coordinates},properties{id,iconCategory,magnitudeOfDelay," +
            "events{description,code,iconCategory},from,to,length,delay,roadNumbers,timeValidity}}}"
        // Every value, including the braces and commas of fields, is URL-encoded as UTF-8;
        // URLEncoder turns spaces into '+'.
        return "$ENDPOINT?" + listOf(
            "key" to apiKey.trim(),
            "bbox" to box.toParam(),
            "language" to "de-DE",
            "timeValidityFilter" to "present",
            "fields" to fields,
        ).joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, Charsets.UTF_8.name())}" }
    }
}
