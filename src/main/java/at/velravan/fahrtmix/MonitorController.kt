package at.velravan.fahrtmix

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import at.velravan.fahrtmix.service.MonitorService

/** Starts and stops the monitoring service. */
class MonitorController(private val context: Context) {

    fun start() {
        ContextCompat.startForegroundService(context, Intent(context, MonitorService::class.java))
    }

    fun stop() {
        context.stopService(Intent(context, MonitorService::class.java))
    }
}
