/*
 * Hosts the React Native root component "main" through MainReactDelegate, which wraps a default
 * delegate that takes its Fabric flag from the new-architecture entry point. It also sets the app
 * theme before creation and customizes the back press.
 */
package eu.lannofen.app

import styles.AppTheme
import reacthost.MainReactDelegate

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return MainReactDelegate(
      this,
      true,
      object : DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        DefaultNewArchitectureEntryPoint.getFabricEnabled()
      ) {}
    )
  }

  protected fun getMainComponentName(): String = "main"

  override fun invokeDefaultOnBackPressed() {
    // On API 30 and below the task is moved to the back instead of finishing the activity.
    if (Build.VERSION.SDK_INT <= 30) {
      // If the task cannot be moved to the back, the default back handling runs instead.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
    } else {
      super.invokeDefaultOnBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so that it is in place before any views are created.
    setTheme(AppTheme.Default)
    // Passing null instead of savedInstanceState discards saved state, so a recreated activity
    // starts fresh.
    super.onCreate(null)
  }
}
