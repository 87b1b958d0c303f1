/*
 * After the device boots or this app is updated, restarts SoftiRealtimeService, but only when
 * AuthStore holds auth and refresh is enabled.
 */
package eu.lannofen.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action
    if (action == Intent.ACTION_BOOT_COMPLETED ||
        action == Intent.ACTION_MY_PACKAGE_REPLACED) {
      val hasAuth = AuthStore.getAuth(context) != null
      if (hasAuth && AuthStore.isRefreshEnabled(context)) {
        SoftiRealtimeService.start(context)
      }
    }
  }
}
