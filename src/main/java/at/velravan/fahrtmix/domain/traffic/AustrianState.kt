/*
 * Lists the nine Austrian federal states. Each label holds the German name that announcements use
 * when no from or to location is given.
 */
package at.velravan.fahrtmix.domain.traffic

/** Austrian federal states (Bundesländer). */
enum class AustrianState(val label: String) {
    WIEN("Wien"),
    NIEDEROESTERREICH("Niederösterreich"),
    OBEROESTERREICH("Oberösterreich"),
    BURGENLAND("Burgenland"),
    STEIERMARK("Steiermark"),
    KAERNTEN("Kärnten"),
    SALZBURG("Salzburg"),
    TIROL("Tirol"),
    VORARLBERG("Vorarlberg"),
}
