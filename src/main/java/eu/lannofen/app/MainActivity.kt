package eu.lannofen.app

import styles.AppTheme
import reacthost.MainReactDelegate

import android.os.Build
import android.os.Bundle

import com.facebook.react.n_2
import com.facebook.react.r
import com.facebook.react.defaults.a_2
import com.facebook.react.defaults.b_2

class MainActivity : n_2() {

  override fun L0(): r {
    return MainReactDelegate(
      this,
      true,
      object : b_2(this, getMainComponentName(), a_2.a()) {}
    )
  }

  protected fun getMainComponentName(): String = "main"

  override fun a() {
    // On API 30 and below the task is moved to the back instead of finishing the activity.
    if (Build.VERSION.SDK_INT <= 30) {
      // Default handling runs only if the task could not be moved.
      if (!moveTaskToBack(false)) {
        super.a()
      }
    } else {
      super.a()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(AppTheme.Default)
    // Null, not the saved bundle, so the superclass restores no saved state.
    super.onCreate(null)
  }
}
