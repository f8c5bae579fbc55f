package at.velravan.fahrtmix.domain.traffic

/** How serious a traffic event is, with a display label and a priority (lower = more urgent). */
enum class Severity(val label: String, val priority: Int) {
    /**
     * Priority 0 is the most urgent; each new entry needs a distinct priority.
     */
    SPERRUNG("Sperre", 0),
    UNFALL("Unfall", 1),
    STAU("Stau", 2),
    BAUSTELLE("Baustelle", 3),
    STOCKEND("Stockend", 4),
}
