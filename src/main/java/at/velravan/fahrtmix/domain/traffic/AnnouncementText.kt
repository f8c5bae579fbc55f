/*
 * Turns raw incident data into German announcement text. severityForIncident maps an icon category
 * and delay magnitude to a Severity. germanAnnouncement builds a headline from that severity and
 * the motorway code, and a body from the location, delay, length and description, leaving out any
 * part whose input is missing or out of range.
 */
package at.velravan.fahrtmix.domain.traffic

/** Maps an incident icon category and delay magnitude to a [Severity]. */
internal fun severityForIncident(iconCategory: Int, magnitudeOfDelay: Int): Severity = when (iconCategory) {
    1, 14 -> Severity.UNFALL
    6 -> if (magnitudeOfDelay <= 1) Severity.STOCKEND else Severity.STAU
    7, 8 -> Severity.SPERRUNG
    9 -> Severity.BAUSTELLE
    else -> Severity.STOCKEND
}

/**
 * Builds a German traffic announcement for an incident.
 *
 * Returns a (headline, body) pair.
 */
internal fun germanAnnouncement(
    route: Motorway,
    region: AustrianState,
    severity: Severity,
    from: String?,
    to: String?,
    delaySeconds: Int?,
    lengthMeters: Double?,
    eventDescription: String?,
): Pair<String, String> {
    val headline = severity.label + " auf der " + route.code
    val where = when {
        // If from and to are the same name, ignoring case, this case is skipped and the text
        // becomes "bei" plus from.
        !from.isNullOrBlank() && !to.isNullOrBlank() && !from.equals(to, ignoreCase = true) ->
            "zwischen " + from + " und " + to
        !from.isNullOrBlank() -> "bei " + from
        !to.isNullOrBlank() -> "Richtung " + to
        else -> "in " + region.label
    }
    val parts = mutableListOf("Auf der " + route.label + " " + where + ".")
    // Delays under 60 s give no minutes, and longer ones round to the nearest minute: 150 s gives
    // (150 + 30) / 60 = 3.
    val minutes = delaySeconds?.takeIf { it >= 60 }?.let { (it + 30) / 60 }
    if (minutes != null && minutes > 0 && severity != Severity.SPERRUNG) {
        parts += "Die Verzögerung beträgt etwa $minutes Minuten."
    }
    if (lengthMeters != null && lengthMeters >= 500) {
        val km = lengthMeters / 1000.0
        // From 1000 m the length is rounded to whole kilometres, so 1600 m reads "rund 2
        // Kilometer"; 500 to 999 m stay in metres.
        val length = if (km >= 1) "rund ${Math.rint(km).toInt()} Kilometer" else "rund ${lengthMeters.toInt()} Meter"
        parts += "Betroffen sind $length."
    }
    val desc = eventDescription?.trim()
    if (desc != null && desc.length in 3..80 && !desc.equals(severity.label, ignoreCase = true)) {
        parts += "$desc."
    }
    return headline to parts.joinToString(" ")
}
