/*
 * Lists 17 Austrian motorways and expressways, each with a short code and a full German label that
 * starts with that code. Announcements put the code in the headline and the label in the body
 * sentence.
 */
package at.velravan.fahrtmix.domain.traffic

/** Major Austrian motorways and expressways (Autobahnen / Schnellstraßen). */
enum class Motorway(val code: String, val label: String) {
    A1("A1", "A1 Westautobahn"),
    A2("A2", "A2 Südautobahn"),
    A4("A4", "A4 Ostautobahn"),
    A7("A7", "A7 Mühlkreis Autobahn"),
    A8("A8", "A8 Innkreis Autobahn"),
    A9("A9", "A9 Pyhrn Autobahn"),
    A10("A10", "A10 Tauern Autobahn"),
    A12("A12", "A12 Inntal Autobahn"),
    A13("A13", "A13 Brenner Autobahn"),
    A14("A14", "A14 Rheintal/Walgau Autobahn"),
    A21("A21", "A21 Wiener Außenring Autobahn"),
    A22("A22", "A22 Donauufer Autobahn"),
    A23("A23", "A23 Südosttangente"),
    A25("A25", "A25 Welser Autobahn"),
    S1("S1", "S1 Wiener Außenring Schnellstraße"),
    S6("S6", "S6 Semmering Schnellstraße"),
    S16("S16", "S16 Arlberg Schnellstraße"),
}
