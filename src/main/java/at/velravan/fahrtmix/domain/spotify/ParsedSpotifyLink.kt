package at.velravan.fahrtmix.domain.spotify

/**
 * A parsed Spotify reference. All members are normalized so callers can use whichever form they
 * need without re-deriving it.
 */
data class ParsedSpotifyLink(
    val type: SpotifyContentType,
    /** The bare Spotify ID, e.g. `7ouMYWpwJ422jRcDASZB7P`. */
    val id: String,
    /** The `spotify:`-scheme URI, e.g. `spotify:playlist:7ouMYWp…`. */
    val spotifyUri: String,
    /** A canonical `https://open.spotify.com/…` URL for the item. */
    val httpsUrl: String,
)
