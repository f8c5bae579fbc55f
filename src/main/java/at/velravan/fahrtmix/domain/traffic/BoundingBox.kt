package at.velravan.fahrtmix.domain.traffic

import java.util.Locale
import kotlin.math.cos
import kotlin.math.max

/** A geographic bounding box in degrees. */
internal data class BoundingBox(
    val minLon: Double,
    val minLat: Double,
    val maxLon: Double,
    val maxLat: Double,
) {
    /** Approximate area in km² (longitude shrinks with cos(latitude), never below 0.2). */
    fun areaKm2(): Double {
        val meanLat = Math.toRadians((minLat + maxLat) / 2)
        val heightKm = (maxLat - minLat) * KM_PER_DEGREE
        val widthKm = (maxLon - minLon) * KM_PER_DEGREE * max(cos(meanLat), 0.2)
        return heightKm * widthKm
    }

    /** Splits this box into cells whose area stays at or below [maxAreaKm2], at most 12 levels deep. */
    fun tiles(maxAreaKm2: Double = MAX_TILE_KM2, depth: Int = 0): List<BoundingBox> {
        if (areaKm2() <= maxAreaKm2 || depth >= 12) return listOf(this)
        // Split along the longer (in km) side.
        val meanLat = Math.toRadians((minLat + maxLat) / 2)
        val heightKm = (maxLat - minLat) * KM_PER_DEGREE
        val widthKm = (maxLon - minLon) * KM_PER_DEGREE * max(cos(meanLat), 0.2)
        val halves = if (widthKm >= heightKm) {
            val midLon = (minLon + maxLon) / 2
            listOf(copy(maxLon = midLon), copy(minLon = midLon))
        } else {
            val midLat = (minLat + maxLat) / 2
            listOf(copy(maxLat = midLat), copy(minLat = midLat))
        }
        return halves.flatMap { it.tiles(maxAreaKm2, depth + 1) }
    }

    /** The box formatted as a query parameter value. */
    fun toParam(): String = "%.5f,%.5f,%.5f,%.5f".format(Locale.US, minLon, minLat, maxLon, maxLat)

    companion object {
        const val KM_PER_DEGREE = 111.32

        const val MAX_TILE_KM2 = 9000.0
    }
}
