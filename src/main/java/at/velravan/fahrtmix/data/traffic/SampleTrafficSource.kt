/*
 * Supplies fixed demo traffic reports without any network access. Each fetch returns the companion
 * catalog followed by one extra A1 report whose id is derived from the injected clock, so the
 * result gains a fresh id every fifteen minutes while its text stays the same. The region and
 * route arguments are not applied, so every caller receives the full list regardless of the
 * filters passed.
 */
package at.velravan.fahrtmix.data.traffic

import at.velravan.fahrtmix.domain.traffic.AustrianState
import at.velravan.fahrtmix.domain.traffic.Motorway
import at.velravan.fahrtmix.domain.traffic.Severity
import at.velravan.fahrtmix.domain.traffic.TrafficReport
import at.velravan.fahrtmix.domain.traffic.TrafficSource

/**
 * The clock is a parameter so tests can pin the time; the default reads the system wall clock in
 * epoch milliseconds, and that value decides which rolling window a call falls into.
 */
class SampleTrafficSource(
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) : TrafficSource {

    // Concatenation keeps the catalog's order and always puts the rolling report last, giving
    // fourteen entries per call; a new list is built on each call, while the catalog entries
    // themselves are the same objects every time.
    override suspend fun fetchReports(
        regions: Set<AustrianState>,
        routes: Set<Motorway>,
    ): List<TrafficReport> = catalog + rollingReport(nowMillis())

    // Builds the single time-dependent report. Integer division floors the timestamp to a window
    // index: for example 1_800_000 ms and 2_699_999 ms both give bucket 2 and the id
    // sample-rolling-a1-2, while 2_700_000 ms moves on to bucket 3.
    private fun rollingReport(nowMillis: Long): TrafficReport {
        // The id changes once per rolling window.
        val bucket = nowMillis / ROLLING_WINDOW_MILLIS
        // Everything except the id is constant, so two calls in different windows return reports
        // that differ only in their id, and anything keyed on id treats the later one as a new
        // report.
        return TrafficReport(
            id = "sample-rolling-a1-$bucket",
            motorway = Motorway.A1,
            region = AustrianState.NIEDEROESTERREICH,
            title = "Neue Lage auf der A1 bei Pressbaum",
            description = "Auf der Westautobahn A1 im Bereich Pressbaum Richtung Wien stockt der Verkehr auf etwa drei Kilometern.",
            severity = Severity.STOCKEND,
        )
    }

    // Holds the window length and the catalog once per class, so all instances return equal
    // catalog entries.
    companion object {
        /**
         * Fifteen minutes expressed in milliseconds: 15 times 60 times 1,000 gives 900,000, the
         * divisor for the bucket index.
         */
        private const val ROLLING_WINDOW_MILLIS = 15L * 60L * 1_000L

        /**
         * Thirteen fixed reports across Austrian motorways and expressways, each with a distinct
         * id prefixed with sample-, none of which matches the sample-rolling-a1- pattern of the
         * rolling report. The list is public, so it can be read without calling fetchReports, and
         * its entries cover the severities STAU, STOCKEND, UNFALL, BAUSTELLE and SPERRUNG.
         */
        val catalog: List<TrafficReport> = listOf(
            TrafficReport(
                id = "sample-a1-linz-stau",
                motorway = Motorway.A1,
                region = AustrianState.OBEROESTERREICH,
                title = "Stau auf der A1 bei Linz",
                description = "Auf der Westautobahn A1 zwischen Traun und Ansfelden Richtung Wien stehen etwa sechs Kilometer. Die Verzögerung liegt bei rund 20 Minuten.",
                severity = Severity.STAU,
            ),
            TrafficReport(
                id = "sample-a1-stpoelten-stockend",
                motorway = Motorway.A1,
                region = AustrianState.NIEDEROESTERREICH,
                title = "Stockender Verkehr auf der A1 bei St. Pölten",
                description = "Auf der Westautobahn A1 im Raum St. Pölten Richtung Linz rollt der Verkehr nur stockend.",
                severity = Severity.STOCKEND,
            ),
            TrafficReport(
                id = "sample-a2-wiener-neustadt-unfall",
                motorway = Motorway.A2,
                region = AustrianState.NIEDEROESTERREICH,
                title = "Unfall auf der A2 bei Wiener Neustadt",
                description = "Auf der Südautobahn A2 bei Wiener Neustadt Richtung Graz ist der rechte Fahrstreifen nach einem Unfall gesperrt. Es bildet sich ein Rückstau.",
                severity = Severity.UNFALL,
            ),
            TrafficReport(
                id = "sample-a2-graz-baustelle",
                motorway = Motorway.A2,
                region = AustrianState.STEIERMARK,
                title = "Baustelle auf der A2 bei Graz",
                description = "Auf der Südautobahn A2 im Bereich Graz Ost gilt eine Baustelle. Gerechnet wird mit etwa zehn Minuten Mehrzeit Richtung Wien.",
                severity = Severity.BAUSTELLE,
            ),
            TrafficReport(
                id = "sample-a4-flughafen-baustelle",
                motorway = Motorway.A4,
                region = AustrianState.WIEN,
                title = "Baustelle auf der A4 beim Flughafen",
                description = "Auf der Ostautobahn A4 in Höhe Flughafen Wien ist die Fahrbahn verengt. Erlaubt sind 80 Kilometer pro Stunde.",
                severity = Severity.BAUSTELLE,
            ),
            TrafficReport(
                id = "sample-a9-graz-dicht",
                motorway = Motorway.A9,
                region = AustrianState.STEIERMARK,
                title = "Dichter Verkehr auf der A9 bei Graz",
                description = "Auf der Pyhrn Autobahn A9 bei Graz Webling Richtung Linz ist der Verkehr dicht, aber er fließt.",
                severity = Severity.STOCKEND,
            ),
            TrafficReport(
                id = "sample-a10-werfen-stockend",
                motorway = Motorway.A10,
                region = AustrianState.SALZBURG,
                title = "Stockender Verkehr auf der A10 bei Werfen",
                description = "Auf der Tauern Autobahn A10 im Bereich Werfen Richtung Salzburg stockt der Verkehr vor dem Tunnel.",
                severity = Severity.STOCKEND,
            ),
            TrafficReport(
                id = "sample-a12-innsbruck",
                motorway = Motorway.A12,
                region = AustrianState.TIROL,
                title = "Stau auf der A12 bei Innsbruck",
                description = "Auf der Inntal Autobahn A12 zwischen Innsbruck Ost und Hall Richtung Kufstein stehen etwa vier Kilometer.",
                severity = Severity.STAU,
            ),
            TrafficReport(
                id = "sample-a14-rankweil",
                motorway = Motorway.A14,
                region = AustrianState.VORARLBERG,
                title = "Baustelle auf der A14 bei Rankweil",
                description = "Auf der Rheintal Autobahn A14 bei Rankweil Richtung Deutschland ist ein Fahrstreifen gesperrt.",
                severity = Severity.BAUSTELLE,
            ),
            TrafficReport(
                id = "sample-a22-kaisermuehlen",
                motorway = Motorway.A22,
                region = AustrianState.WIEN,
                title = "Stau auf der A22 in Wien",
                description = "Auf der Donauufer Autobahn A22 von Stadlau bis Kaisermühlen Richtung Zentrum steht der Verkehr auf etwa drei Kilometern.",
                severity = Severity.STAU,
            ),
            TrafficReport(
                id = "sample-a23-inzersdorf",
                motorway = Motorway.A23,
                region = AustrianState.WIEN,
                title = "Stau auf der A23 Südosttangente",
                description = "Auf der Südosttangente A23 von Inzersdorf bis zum Gürtel Richtung Norden ist mit deutlicher Verzögerung zu rechnen.",
                severity = Severity.STAU,
            ),
            TrafficReport(
                id = "sample-s1-schwechat-unfall",
                motorway = Motorway.S1,
                region = AustrianState.NIEDEROESTERREICH,
                title = "Unfall auf der S1 bei Schwechat",
                description = "Auf der Wiener Außenring Schnellstraße S1 in Höhe Schwechat Richtung Süden steht der Verkehr nach einem Unfall etwa vier Kilometer zurück.",
                severity = Severity.UNFALL,
            ),
            TrafficReport(
                id = "sample-s6-semmering",
                motorway = Motorway.S6,
                region = AustrianState.STEIERMARK,
                title = "Sperre auf der S6 am Semmering",
                description = "Auf der Semmering Schnellstraße S6 ist zwischen Maria Schutz und Schottwien Richtung Wien der linke Fahrstreifen gesperrt.",
                severity = Severity.SPERRUNG,
            ),
        )
    }
}
