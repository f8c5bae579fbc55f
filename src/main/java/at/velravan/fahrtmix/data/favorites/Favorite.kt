/*
 * Immutable favorite as the UI sees it, mapped from a stored row.
 */
package at.velravan.fahrtmix.data.favorites

import at.velravan.fahrtmix.domain.spotify.SpotifyContentType

data class Favorite(
    val id: Long,
    val name: String,
    val type: SpotifyContentType,
    val spotifyUri: String,
    val httpsUrl: String,
)
