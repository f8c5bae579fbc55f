/*
 * Closed set of call outcomes: success body, failing status with body, or network failure message.
 */
package at.velravan.fahrtmix.data.traffic

sealed interface TomTomCallResult {
    data class Ok(val body: String) : TomTomCallResult
    data class HttpError(val code: Int, val body: String) : TomTomCallResult
    data class NetworkError(val message: String) : TomTomCallResult
}
