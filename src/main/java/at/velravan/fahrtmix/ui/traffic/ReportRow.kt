package at.velravan.fahrtmix.ui.traffic

import at.velravan.fahrtmix.domain.traffic.TrafficReport

/** One traffic report, tagged with whether it is relevant. */
data class ReportRow(
    val report: TrafficReport,
    val relevant: Boolean,
)
