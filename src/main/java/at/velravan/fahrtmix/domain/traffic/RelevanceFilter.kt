package at.velravan.fahrtmix.domain.traffic

/** Pure rules for which traffic reports are relevant and which were already announced. */
object RelevanceFilter {
    /**
     * A report is relevant when it is either located in a configured [regions] entry
     * or concerns a configured [routes] motorway. With both sets empty, nothing is relevant.
     */
    fun isRelevant(report: TrafficReport, regions: Set<AustrianState>, routes: Set<Motorway>): Boolean {
        if (regions.isEmpty() && routes.isEmpty()) return false
        return report.region in regions || report.motorway in routes
    }

    /**
     * Already announced ids are dropped even if still relevant. The input order is kept, and an
     * empty announcedIds passes every relevant report.
     */
    fun newRelevant(
        reports: List<TrafficReport>,
        regions: Set<AustrianState>,
        routes: Set<Motorway>,
        announcedIds: Set<String>,
    ): List<TrafficReport> = reports.filter { it.id !in announcedIds && isRelevant(it, regions, routes) }
}
