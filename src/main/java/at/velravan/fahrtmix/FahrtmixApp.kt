package at.velravan.fahrtmix

import android.app.Application

/** The application: creates the one [AppContainer] that screens and the service share. */
class FahrtmixApp : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
