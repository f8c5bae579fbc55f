/*
 * Screen state for traffic reports; starts loading, with no rows or error.
 */
package at.velravan.fahrtmix.ui.traffic

data class TrafficUiState(
    val isLoading: Boolean = true,
    val reports: List<ReportRow> = emptyList(),
    val error: String? = null,
)
