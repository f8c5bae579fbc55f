package at.velravan.fahrtmix.service

import kotlinx.coroutines.flow.MutableStateFlow

/** Whether the monitoring service runs; the service sets it, the screens show it. */
object ServiceStatus {
    val running = MutableStateFlow(false)
}
