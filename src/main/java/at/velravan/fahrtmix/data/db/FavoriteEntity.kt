package at.velravan.fahrtmix.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One stored favorite; a Spotify URI may be stored only once. */
@Entity(tableName = "favorites", indices = [Index(value = ["spotifyUri"], unique = true)])
data class FavoriteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: String,
    val spotifyUri: String,
    val httpsUrl: String,
    val createdAt: Long,
)
