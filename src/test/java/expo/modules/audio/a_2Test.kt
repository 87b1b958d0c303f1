package expo.modules.audio

import D1.T_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import ra.d_2

class a_2Test {
  class Player(override val appContext: d_2?, val muted: Boolean = false) : a_2 {
    val player = T_2()
    val targets = mutableListOf<Float>()
    override fun A(value: Boolean) {}
    override fun G() = false
    override fun L() = 0f
    override fun O() = player
    override fun P() = muted
    override fun R() = emptyMap<Any, Any>()
    override fun r(volume: Float) { targets += volume }
  }

  val context = d_2(CoroutineScope(Dispatchers.Unconfined))

  @Test
  fun secondsAndMilliseconds() {
    val p = Player(null)
    assertEquals(0.0, p.b, 0.0)
    p.player.duration = 2500
    p.g(1.5)
    assertEquals(1500L, p.player.N0())
    assertEquals(1.5, p.a, 0.0)
    assertEquals(2.5, p.b, 0.0)
  }

  @Test
  fun volumeIsClampedAndNullIsOne() {
    val p = Player(context)
    for (v in listOf(1.5f, -0.2f, null)) {
      p.T(v)
      assertEquals(p.targets.last(), p.player.l())
    }
    assertEquals(listOf(1f, 0f, 1f), p.targets)
  }

  @Test
  fun mutedPlayerStaysAtZero() {
    val p = Player(context, true)
    p.T(0.5f)
    p.T(0f)
    assertEquals(0f, p.player.l())
    assertEquals(listOf(0.5f), p.targets)
  }

  @Test
  fun noAppContextOrScopeGivesNull() {
    assertNull(Player(null).T(1f))
    assertNull(Player(d_2(null)).T(1f))
  }
}
