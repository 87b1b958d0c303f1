package eu.lannofen.auto

import android.content.Intent
import app.navigation.NavigationScreen
import androidx.car.app.a0_2
import androidx.car.app.c0_2

class SoftiCarSessionFactory internal constructor() : c0_2() {

  override fun f(intent: Intent): a0_2 {
    val carContext = b()
    // Every session starts on NavigationScreen; the intent is ignored.
    return NavigationScreen(carContext)
  }
}
