/*
 * Car App Library entry point that decides which hosts may bind and starts each session with
 * SoftiCarSessionFactory.
 */
package eu.lannofen.auto

import android.content.pm.ApplicationInfo

import androidx.car.app.CarAppService
import androidx.car.app.R
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

class SoftiCarAppService : CarAppService() {

  override fun createHostValidator(): HostValidator {
    // Debuggable builds accept any host.
    val debug = (getApplicationInfo().flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    if (debug) {
      return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
    }
    // Other builds accept only the hosts in the car app library's hosts_allowlist_sample array.
    return HostValidator.Builder(getApplicationContext())
      .addAllowedHosts(R.array.hosts_allowlist_sample)
      .build()
  }

  override fun onCreateSession(): Session {
    return SoftiCarSessionFactory()
  }
}
