package at.velravan.fahrtmix.domain.traffic

/** Coarse bounding boxes for the Austrian federal states. */
internal object AustriaBounds {

    /** Coarse outline of a state's extent (minLon, minLat, maxLon, maxLat). */
    fun outline(state: AustrianState): BoundingBox = when (state) {
        AustrianState.WIEN -> BoundingBox(16.18, 48.12, 16.58, 48.32)
        AustrianState.NIEDEROESTERREICH -> BoundingBox(14.45, 47.42, 17.16, 49.02)
        AustrianState.OBEROESTERREICH -> BoundingBox(12.75, 47.46, 14.99, 48.77)
        AustrianState.BURGENLAND -> BoundingBox(16.00, 46.83, 17.17, 48.12)
        AustrianState.STEIERMARK -> BoundingBox(13.50, 46.61, 16.17, 47.83)
        AustrianState.KAERNTEN -> BoundingBox(12.65, 46.37, 15.07, 47.14)
        AustrianState.SALZBURG -> BoundingBox(12.07, 46.94, 13.99, 48.04)
        AustrianState.TIROL -> BoundingBox(10.10, 46.65, 12.97, 47.74)
        AustrianState.VORARLBERG -> BoundingBox(9.53, 46.84, 10.24, 47.60)
    }

    /** Splits the outline of [state] into tiles below the default maximum area. */
    fun tiles(state: AustrianState): List<BoundingBox> = outline(state).tiles()
}
