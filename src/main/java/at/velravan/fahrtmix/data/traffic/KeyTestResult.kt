/*
 * Pairs a success flag with a text message.
 */
package at.velravan.fahrtmix.data.traffic

data class KeyTestResult(
    val success: Boolean,
    val message: String,
)
