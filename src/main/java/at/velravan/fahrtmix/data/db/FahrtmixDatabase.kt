package at.velravan.fahrtmix.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [FavoriteEntity::class], version = 1, exportSchema = false)
abstract class FahrtmixDatabase : RoomDatabase() {
    abstract fun favorites(): FavoriteDao
}
