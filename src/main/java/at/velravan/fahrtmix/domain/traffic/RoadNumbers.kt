package at.velravan.fahrtmix.domain.traffic

/**
 * Extracts a motorway identifier from road-number fields. We match the road *code*
 * (`A20`/`S1`) anywhere in the string and accept both the spaced and unspaced form.
 */
object RoadNumbers {
    /**
     * Accepts forms like "A1", "a 1", "A-1" and "S 16"; the word boundaries reject "A123" and
     * codes glued to letters.
     */
    private val pattern = Regex("(?i)\\b([AS])\\s*[- ]?\\s*(\\d{1,2})\\b")

    /**
     * The motorway this event belongs to. When several codes are found,
     * [preferred] decides among them; otherwise the first code wins.
     */
    fun match(roadNumbers: List<String>, preferred: Set<Motorway> = emptySet()): Motorway? {
        val codes = roadNumbers.flatMap { field ->
            pattern.findAll(field).mapNotNull { match ->
                val code = match.groupValues[1].uppercase() + match.groupValues[2]
                // Codes without a Motorway entry, such as an unknown number, are skipped.
                Motorway.entries.firstOrNull { it.code == code }
            }.toList()
        }.distinct()
        // distinct keeps first-seen order, so "first code" means first across all fields.
        return codes.firstOrNull { it in preferred } ?: codes.firstOrNull()
    }
}
