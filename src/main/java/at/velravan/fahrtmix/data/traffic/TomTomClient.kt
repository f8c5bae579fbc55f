/*
 * Lets callers fetch a URL through any implementation, such as HttpTomTomClient.
 */
package at.velravan.fahrtmix.data.traffic

import java.io.IOException

interface TomTomClient {
    @Throws(IOException::class)
    fun fetch(url: String): TomTomCallResult
}
