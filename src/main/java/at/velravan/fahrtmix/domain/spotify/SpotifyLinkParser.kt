package at.velravan.fahrtmix.domain.spotify

/**
 * Parses shared / pasted text for Spotify references.
 *
 * Matches both plain `open.spotify.com` URLs (optionally with a query and an `intl-xx` path
 * prefix) and `spotify:` URIs, also when the link is embedded in longer text.
 * Detection is a pure, offline regex operation.
 */
internal object SpotifyLinkParser {

    private val urlRegex = Regex(
        // scheme + host (with optional `www.`), optional `intl-xx` locale, `embed/` and
        // `user/<name>/` segments, then the matched content type and its ID.
        pattern = "https?://(?:www\\.)?open\\.spotify\\.com" +
            "/(?:intl-[a-z]{2}(?:-[a-z]{2})?/)?(?:embed/)?(?:user/[A-Za-z0-9._-]+/)?" +
            "(playlist|album|track|artist|show|episode)/([A-Za-z0-9]{16,32})" +
            "(?:[/?#][^\\s]*)?",
        option = RegexOption.IGNORE_CASE,
    )

    private val uriRegex = Regex(
        pattern = "spotify:(playlist|album|track|artist|show|episode):([A-Za-z0-9]{16,32})",
        option = RegexOption.IGNORE_CASE,
    )

    private val genericUrl = Regex(
        pattern = "https?://\\S+",
        option = RegexOption.IGNORE_CASE,
    )

    // Boilerplate sharing apps prepend/append around the actual item title.
    private val wrappers: List<Regex> = listOf(
        Regex("(?i)^listen to\\s+"),
        Regex("(?i)^check out\\s+"),
        Regex("(?i)^hör dir\\s+"),
        Regex("(?i)^hoer dir\\s+"),
        Regex("(?i)^schau dir\\s+"),
        Regex("(?i)\\s+on spotify$"),
        Regex("(?i)\\s+auf spotify$"),
        Regex("(?i)\\s*[|·•-]\\s*spotify$"),
    )

    /**
     * Extracts the first Spotify reference found in [raw], supporting both
     * `open.spotify.com` URLs and `spotify:` URIs. Returns `null` if none is present.
     */
    fun parse(raw: String?): ParsedSpotifyLink? {
        if (raw.isNullOrBlank()) return null
        urlRegex.find(raw)?.let { match ->
            return build(match.groupValues[1], match.groupValues[2])
        }
        uriRegex.find(raw)?.let { match ->
            return build(match.groupValues[1], match.groupValues[2])
        }
        return null
    }

    /**
     * Best-effort human-readable name for an item, based on the share subject and text.
     * The [subject] is tried first, then [text]. Returns `null` when nothing meaningful remains.
     */
    fun suggestedName(text: String?, subject: String? = null): String? {
        cleanLabel(stripLinks(subject.orEmpty()))?.let { return it }
        return cleanLabel(stripLinks(text.orEmpty()))
    }

    private fun build(typeSlug: String, id: String): ParsedSpotifyLink? {
        val type = SpotifyContentType.entries.firstOrNull {
            it.slug.equals(typeSlug, ignoreCase = true)
        } ?: return null
        return ParsedSpotifyLink(
            type = type,
            id = id,
            spotifyUri = "spotify:${type.slug}:$id",
            httpsUrl = "https://open.spotify.com/${type.slug}/$id",
        )
    }

    private fun stripLinks(raw: String): String = raw
        .replace(urlRegex, " ")
        .replace(uriRegex, " ")
        .replace(genericUrl, " ")

    private fun cleanLabel(raw: String): String? {
        var s = raw.lines().joinToString(" ") { it.trim() }
            .replace(Regex("\\s+"), " ")
            .trim()

        var changed: Boolean
        do {
            changed = false
            for (re in wrappers) {
                val next = s.replace(re, "").trim()
                if (next != s) {
                    s = next
                    changed = true
                }
            }
        } while (changed)

        return when {
            s.length !in 2..80 -> null
            s.equals("spotify", ignoreCase = true) -> null
            else -> s
        }
    }
}
