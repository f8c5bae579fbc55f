package at.velravan.fahrtmix.domain.traffic

/**
 * id is matched against announced ids, so it must stay stable between fetches.
 */
data class TrafficReport(
    val id: String,
    val motorway: Motorway,
    val region: AustrianState,
    val title: String,
    val description: String,
    val severity: Severity,
) {
    /** Text that is spoken aloud via text-to-speech. */
    fun spokenText(): String = "$title. $description"
}
