package at.velravan.fahrtmix

import android.content.Context

import androidx.room.Room

import at.velravan.fahrtmix.data.db.FahrtmixDatabase
import at.velravan.fahrtmix.data.favorites.FavoriteRepository
import at.velravan.fahrtmix.data.settings.AnnouncedIdStore
import at.velravan.fahrtmix.data.settings.SettingsRepository
import at.velravan.fahrtmix.data.traffic.HttpTomTomClient
import at.velravan.fahrtmix.data.traffic.SampleTrafficSource
import at.velravan.fahrtmix.data.traffic.SwitchingTrafficSource
import at.velravan.fahrtmix.data.traffic.TomTomKeyCheck
import at.velravan.fahrtmix.data.traffic.TomTomTrafficSource
import at.velravan.fahrtmix.data.traffic.TrafficRepositoryImpl
import at.velravan.fahrtmix.domain.traffic.TrafficApiKey
import at.velravan.fahrtmix.domain.traffic.TrafficRepository
import at.velravan.fahrtmix.service.AnnouncementSpeaker

/** Creates the app's classes once and joins them. */
class AppContainer(context: Context) {

    val settings = SettingsRepository(context)

    private val client = HttpTomTomClient()

    /** The stored key wins over the build's; empty means sample data. */
    private val liveKey: suspend () -> String = {
        TrafficApiKey.resolve(settings.currentTomTomApiKey(), BuildConfig.TRAFFIC_API_KEY)
    }

    val traffic: TrafficRepository = TrafficRepositoryImpl(
        SwitchingTrafficSource(
            hasLiveKey = { liveKey().isNotEmpty() },
            sample = SampleTrafficSource(),
            live = TomTomTrafficSource(liveKey, client),
        ),
    )

    val keyCheck = TomTomKeyCheck(client)

    val favorites: FavoriteRepository by lazy {
        FavoriteRepository(
            Room.databaseBuilder(context, FahrtmixDatabase::class.java, "fahrtmix.db").build().favorites(),
        )
    }

    val announced = AnnouncedIdStore(context)

    val speaker = AnnouncementSpeaker(context)

    val monitor = MonitorController(context)
}
