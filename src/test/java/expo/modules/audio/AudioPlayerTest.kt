/*
 * Tests AudioPlayer's logic through TestAudioPlayer, whose media3 Player is a reflection proxy
 * backed by a map. Each proxied call returns the map entry named after the method, and seekTo and
 * setVolume store their argument under the matching getter. The tests check that map and the
 * volumes the r override records in targets.
 */
package expo.modules.audio

import androidx.media3.common.C
import androidx.media3.common.Player
import expo.modules.kotlin.AppContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

// The player's interface loads media3 classes that read android.os.Build.
@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
  class TestAudioPlayer(override val appContext: AppContext?, val muted: Boolean = false) : AudioPlayer {
    // The player keeps what it was given and answers each getter from it.
    val state = mutableMapOf<String, Any?>("getDuration" to C.TIME_UNSET, "getVolume" to 1f)
    /**
     * A getter with no seeded entry returns null, which fails for primitive return types, so
     * duration and volume are seeded above.
     */
    val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Player::class.java)) { _, m, args ->
      when (m.name) {
        "seekTo" -> state["getCurrentPosition"] = args[0]
        "setVolume" -> state["getVolume"] = args[0]
      }
      state[m.name]
    } as Player
    val targets = mutableListOf<Float>()
    override fun A(value: Boolean) {}
    override fun G() = false
    override fun L() = 0f
    override fun player() = player
    override fun isMuted() = muted
    override fun R() = emptyMap<Any, Any>()
    override fun r(volume: Float) { targets += volume }
  }

  val context = AppContext(CoroutineScope(Dispatchers.Unconfined))

  @Test
  fun secondsAndMilliseconds() {
    val p = TestAudioPlayer(null)
    assertEquals(0.0, p.duration, 0.0)
    p.state["getDuration"] = 2500L
    p.seekTo(1.5)
    // seekTo(1.5) stores 1500 ms, and a 2500 ms duration reads back as 2.5 seconds; an unset
    // duration reads as 0.
    assertEquals(1500L, p.player.currentPosition)
    assertEquals(1.5, p.currentTime, 0.0)
    assertEquals(2.5, p.duration, 0.0)
  }

  @Test
  fun volumeIsClampedAndNullIsOne() {
    val p = TestAudioPlayer(context)
    for (v in listOf(1.5f, -0.2f, null)) {
      p.setVolume(v)
      assertEquals(p.targets.last(), p.player.volume)
    }
    // 1.5 is clamped to 1, -0.2 to 0, and null becomes 1.
    assertEquals(listOf(1f, 0f, 1f), p.targets)
  }

  @Test
  fun mutedPlayerStaysAtZero() {
    val p = TestAudioPlayer(context, true)
    p.setVolume(0.5f)
    p.setVolume(0f)
    // While muted the player stays at 0; r records only the non-zero request, 0.5.
    assertEquals(0f, p.player.volume)
    assertEquals(listOf(0.5f), p.targets)
  }

  @Test
  fun noAppContextOrScopeGivesNull() {
    assertNull(TestAudioPlayer(null).setVolume(1f))
    assertNull(TestAudioPlayer(AppContext(null)).setVolume(1f))
  }
}
