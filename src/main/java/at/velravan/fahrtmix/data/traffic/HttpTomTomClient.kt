/*
 * Performs a blocking GET against the given URL with HttpURLConnection and folds the outcome into
 * a TomTomCallResult: 2xx bodies become Ok, other statuses become HttpError with the error body,
 * and IOExceptions become NetworkError.
 */
package at.velravan.fahrtmix.data.traffic

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HttpTomTomClient : TomTomClient {
    override fun fetch(url: String): TomTomCallResult {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15_000
            readTimeout = 20_000
            instanceFollowRedirects = true
            setRequestProperty("Accept", "application/json")
        }
        return try {
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // The error stream can be null, so a missing body reads as an empty string.
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code in 200..299) TomTomCallResult.Ok(body) else TomTomCallResult.HttpError(code, body)
        } catch (error: IOException) {
            TomTomCallResult.NetworkError(error.message ?: "Keine Verbindung")
        } finally {
            connection.disconnect()
        }
    }
}
