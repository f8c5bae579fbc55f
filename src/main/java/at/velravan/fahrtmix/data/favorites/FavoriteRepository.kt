/*
 * Keeps Spotify favorites in the DAO and maps its rows to Favorite. observe re-maps each emitted
 * list; add and update check the URI first so no two rows share one, reporting
 * SaveResult.Duplicate instead of throwing.
 */
package at.velravan.fahrtmix.data.favorites

import android.database.sqlite.SQLiteConstraintException

import at.velravan.fahrtmix.data.db.FavoriteDao
import at.velravan.fahrtmix.data.db.FavoriteEntity
import at.velravan.fahrtmix.domain.spotify.ParsedSpotifyLink
import at.velravan.fahrtmix.domain.spotify.SpotifyContentType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FavoriteRepository(private val dao: FavoriteDao) {

    fun observe(): Flow<List<Favorite>> =
        dao.observe().map { rows -> rows.map { it.toDomain() } }

    suspend fun add(name: String, link: ParsedSpotifyLink): SaveResult {
        // A pre-check by URI; the catch below also turns an insert constraint failure into
        // Duplicate.
        if (dao.findBySpotifyUri(link.spotifyUri) != null) return SaveResult.Duplicate
        return try {
            dao.insert(
                FavoriteEntity(
                    name = name,
                    type = link.type.name,
                    spotifyUri = link.spotifyUri,
                    httpsUrl = link.httpsUrl,
                    createdAt = System.currentTimeMillis(),
                ),
            )
            SaveResult.Saved
        } catch (e: SQLiteConstraintException) {
            SaveResult.Duplicate
        }
    }

    suspend fun update(id: Long, name: String, link: ParsedSpotifyLink): SaveResult {
        val other = dao.findBySpotifyUri(link.spotifyUri)
        // A match on the same id is the row being edited, so keeping its URI while renaming still
        // saves.
        if (other != null && other.id != id) return SaveResult.Duplicate
        dao.update(id, name, link.type.name, link.spotifyUri, link.httpsUrl)
        return SaveResult.Saved
    }

    suspend fun delete(id: Long) {
        dao.delete(id)
    }

    /**
     * An unknown stored type name, such as "FOO", makes valueOf throw and is read as PLAYLIST.
     */
    private fun FavoriteEntity.toDomain() = Favorite(
        id = id,
        name = name,
        type = runCatching { SpotifyContentType.valueOf(type) }
            .getOrDefault(SpotifyContentType.PLAYLIST),
        spotifyUri = spotifyUri,
        httpsUrl = httpsUrl,
    )
}
