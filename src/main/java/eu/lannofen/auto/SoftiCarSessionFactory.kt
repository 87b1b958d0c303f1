/*
 * Car session that opens a NavigationScreen on its car context for every screen request, whatever
 * the intent.
 */
package eu.lannofen.auto

import android.content.Intent
import app.navigation.NavigationScreen
import androidx.car.app.Screen
import androidx.car.app.Session

class SoftiCarSessionFactory internal constructor() : Session() {

  override fun onCreateScreen(intent: Intent): Screen {
    val carContext = getCarContext()
    return NavigationScreen(carContext)
  }
}
