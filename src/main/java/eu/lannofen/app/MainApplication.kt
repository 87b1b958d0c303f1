package eu.lannofen.app

import reacthost.AppLifecycle
import reacthost.ReactHostFactory

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import release.ReleaseLevel

class MainApplication : Application(), ReactApplication {

  /**
   * Built on the first getReactHost() call, not at construction; the default lazy is
   * synchronized, so all callers share one host.
   */
  private val reactHost: Lazy<ReactHost> = lazy { createReactHost(this) }

  override fun getReactHost(): ReactHost = reactHost.value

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
    DefaultNewArchitectureEntryPoint.setReleaseLevel(releaseLevel)
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    AppLifecycle.initialize(this)
  }

  private fun createReactHost(application: MainApplication): ReactHost {
    val applicationContext = application.applicationContext
    val packages = PackageList(application).packages
    return ReactHostFactory.create(applicationContext, packages)
  }
}
