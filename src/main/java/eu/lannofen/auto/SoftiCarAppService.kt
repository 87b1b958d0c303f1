package eu.lannofen.auto

import android.content.pm.ApplicationInfo

import androidx.car.app.W
import androidx.car.app.c0_2
import androidx.car.app.v_2
import androidx.car.app.validation.a_2

class SoftiCarAppService : v_2() {

  override fun c(): a_2 {
    // Debuggable builds accept any host.
    val debug = (getApplicationInfo().flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    if (debug) {
      return a_2.e
    }
    // Non-debuggable builds get a validator built from the application context.
    return a_2.b_2(getApplicationContext())
      .b(W.a)
      .c()
  }

  override fun f(): c0_2 {
    return SoftiCarSessionFactory()
  }
}
