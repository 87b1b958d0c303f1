package app.navigation

/**
 * Navigation snapshot: phase, maneuver, instruction, streets, distances,
 * ETA, destination and current position, bearing and speed.
 * `phase` defaults to "idle", `maneuver` to "none".
 */
data class NavSnapshot(
    @get:JvmName("isActive")
    val active: Boolean = false,
    val phase: String = "idle",
    val maneuver: String = "none",
    val instruction: String = "",
    val street: String = "",
    val nextStreet: String = "",
    val distToManeuverM: Int = 0,
    val remainingM: Int = 0,
    val etaS: Int = 0,
    val destName: String = "",
    val lng: Double = 0.0,
    val lat: Double = 0.0,
    val bearing: Double = 0.0,
    val speedKmh: Int = 0,
)
