/*
 * Cancels the notification whose id comes in the "nid" extra; if the extra is missing, the id is
 * 0.
 */
package eu.lannofen.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MarkReadReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    MessageNotifier.cancel(context, intent.getIntExtra("nid", 0))
  }
}
