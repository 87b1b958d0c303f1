package eu.lannofen.app

import reacthost.AppLifecycle
import reacthost.ReactHostFactory

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.I_2
import com.facebook.react.g_2
import com.facebook.react.t_2
import com.facebook.react.w_2
import com.facebook.react.defaults.a_2

import release.ReleaseLevel

class MainApplication : Application(), t_2 {

  /**
   * Built on the first b() call, not at construction; the default lazy is synchronized, so all
   * callers share one host.
   */
  private val reactHost: Lazy<w_2> = lazy { createReactHost(this) }

  override fun b(): w_2 = reactHost.value

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    AppLifecycle.onConfigChanged(this, newConfig)
  }

  override fun onCreate() {
    super.onCreate()
    // Falls back to STABLE when the level name is unknown.
    val releaseLevel =
      try {
        // valueOf matches exact constant names, hence the uppercase.
        ReleaseLevel.valueOf("stable".uppercase())
      } catch (e: IllegalArgumentException) {
        ReleaseLevel.STABLE
      }
    a_2.e(releaseLevel)
    I_2.a(this)
    AppLifecycle.initialize(this)
  }

  private fun createReactHost(application: MainApplication): w_2 {
    val applicationContext = application.applicationContext
    val packages = g_2(application).a()
    return ReactHostFactory.create(applicationContext, packages)
  }
}
