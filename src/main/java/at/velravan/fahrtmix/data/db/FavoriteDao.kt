package at.velravan.fahrtmix.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {

    @Query("SELECT * FROM favorites ORDER BY createdAt DESC, id DESC")
    fun observe(): Flow<List<FavoriteEntity>>

    @Query("SELECT * FROM favorites WHERE spotifyUri = :spotifyUri LIMIT 1")
    suspend fun findBySpotifyUri(spotifyUri: String): FavoriteEntity?

    @Insert
    suspend fun insert(favorite: FavoriteEntity): Long

    @Query(
        "UPDATE favorites SET name = :name, type = :type, spotifyUri = :spotifyUri, httpsUrl = :httpsUrl " +
            "WHERE id = :id",
    )
    suspend fun update(id: Long, name: String, type: String, spotifyUri: String, httpsUrl: String)

    @Query("DELETE FROM favorites WHERE id = :id")
    suspend fun delete(id: Long)
}
