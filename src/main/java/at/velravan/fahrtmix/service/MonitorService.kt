package at.velravan.fahrtmix.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import at.velravan.fahrtmix.AppContainer
import at.velravan.fahrtmix.FahrtmixApp
import at.velravan.fahrtmix.R
import at.velravan.fahrtmix.domain.traffic.RelevanceFilter
import at.velravan.fahrtmix.domain.traffic.UserSettings

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Monitoring in the foreground: every interval it fetches the reports, and reads each new relevant
 * one aloud once, unless announcements are off.
 */
class MonitorService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loop: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.channel_traffic_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply { description = getString(R.string.channel_traffic_desc) }
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        startForeground(NOTIFICATION_ID, notification(R.string.notif_title_idle, getString(R.string.notif_text_idle)))
        ServiceStatus.running.value = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (loop == null) loop = scope.launch { monitor((application as FahrtmixApp).container) }
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        ServiceStatus.running.value = false
        super.onDestroy()
    }

    private suspend fun monitor(container: AppContainer) {
        while (true) {
            val settings = container.settings.current()
            if (settings.announcementsEnabled) {
                try {
                    announce(container, settings)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "Abruf fehlgeschlagen", e)
                }
            }
            delay(settings.intervalMinutes * 60_000L)
        }
    }

    private suspend fun announce(container: AppContainer, settings: UserSettings) {
        val reports = container.traffic.currentReports(settings.regions, settings.routes)
        val fresh = RelevanceFilter.newRelevant(reports, settings.regions, settings.routes, container.announced.ids())
        for (report in fresh) {
            show(R.string.notif_title_speaking, report.title)
            container.speaker.speak(report.spokenText())
            container.announced.markAnnounced(report.id)
        }
        if (fresh.isNotEmpty()) show(R.string.notif_title_idle, getString(R.string.notif_text_idle))
    }

    private fun show(title: Int, text: String) {
        getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification(title, text))
    }

    private fun notification(title: Int, text: String) = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_stat_fahrtmix)
        .setContentTitle(getString(title))
        .setContentText(text)
        .setOngoing(true)
        .addAction(
            0,
            getString(R.string.notif_stop),
            PendingIntent.getService(
                this,
                0,
                Intent(this, MonitorService::class.java).setAction(ACTION_STOP),
                PendingIntent.FLAG_IMMUTABLE,
            ),
        )
        .build()

    companion object {
        const val ACTION_STOP = "at.velravan.fahrtmix.action.STOP_MONITORING"
        private const val CHANNEL_ID = "traffic"
        private const val NOTIFICATION_ID = 1
        private const val TAG = "MonitorService"
    }
}
