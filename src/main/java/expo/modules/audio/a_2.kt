package expo.modules.audio

import D1.T_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ra.d_2

interface a_2 {
  val appContext: d_2?

  fun A(value: Boolean)

  fun G(): Boolean

  fun L(): Float

  fun O(): T_2

  fun P(): Boolean

  fun R(): Map<*, *>

  fun r(volume: Float)

  // Current position in seconds.
  val a: Double
    get() = O().N0() / 1000.0

  // Duration in seconds; -9223372036854775807 marks an unset duration.
  val b: Double
    get() = if (O().duration != -9223372036854775807L) O().duration / 1000.0 else 0.0

  fun l(): Float = O().l()

  fun n(): Boolean = O().n()

  fun b() = O().b()

  fun g() = O().g()

  /**
   * Seconds to milliseconds: 1.5 becomes 1500.
   */
  fun g(seconds: Double) = O().q0((seconds * 1000L).toLong())

  // Applies the target volume (clamped to 0..1, default 1); a muted player keeps volume 0.
  fun T(targetVolume: Float?): Job? {
    // With no appContext or no scope from x(), returns null and nothing changes.
    val scope = appContext?.x() ?: return null
    return scope.launch {
      // For example, 1.5 becomes 1, -0.2 becomes 0 and null becomes 1.
      val endVolume = targetVolume?.coerceIn(0f, 1f) ?: 1f
      // When P() is true, r gets the target only if it is above 0, while O() is set to 0.
      if (P()) {
        if (endVolume > 0f) {
          r(endVolume)
        }
        O().i(0f)
        return@launch
      }
      r(endVolume)
      O().i(endVolume)
    }
  }
}
