package expo.modules.audio

import androidx.media3.common.C
import androidx.media3.common.Player
import expo.modules.kotlin.AppContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

interface AudioPlayer {
  val appContext: AppContext?

  fun A(value: Boolean)

  fun G(): Boolean

  fun L(): Float

  fun player(): Player

  fun isMuted(): Boolean

  fun R(): Map<*, *>

  fun r(volume: Float)

  // Current position in seconds.
  val currentTime: Double
    get() = player().currentPosition / 1000.0

  // Duration in seconds; -9223372036854775807 marks an unset duration.
  val duration: Double
    get() = if (player().duration != C.TIME_UNSET) player().duration / 1000.0 else 0.0

  fun volume(): Float = player().volume

  fun isPlaying(): Boolean = player().isPlaying

  fun play() = player().play()

  fun pause() = player().pause()

  /**
   * Seconds to milliseconds: 1.5 becomes 1500.
   */
  fun seekTo(seconds: Double) = player().seekTo((seconds * 1000L).toLong())

  // Applies the target volume (clamped to 0..1, default 1); a muted player keeps volume 0.
  fun setVolume(targetVolume: Float?): Job? {
    // With no appContext or no scope from x(), returns null and nothing changes.
    val scope = appContext?.x() ?: return null
    return scope.launch {
      // For example, 1.5 becomes 1, -0.2 becomes 0 and null becomes 1.
      val endVolume = targetVolume?.coerceIn(0f, 1f) ?: 1f
      // When muted, r gets the target only if it is above 0, while the player is set to 0.
      if (isMuted()) {
        if (endVolume > 0f) {
          r(endVolume)
        }
        player().volume = 0f
        return@launch
      }
      r(endVolume)
      player().volume = endVolume
    }
  }
}
