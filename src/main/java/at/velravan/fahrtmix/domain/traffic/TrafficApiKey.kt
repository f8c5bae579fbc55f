package at.velravan.fahrtmix.domain.traffic

/** Resolves the effective API key: a stored value wins over the build-time default. */
object TrafficApiKey {
    /** The stored key (trimmed) if non-blank, otherwise the build-time default (trimmed; may be blank). */
    fun resolve(stored: String, buildConfigKey: String): String =
        stored.trim().ifBlank { buildConfigKey.trim() }
}
