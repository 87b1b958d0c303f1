/*
 * Handles an inline notification reply. It reads the typed text, sends it on a worker thread and
 * re-posts the notification through MessageNotifier. goAsync keeps the broadcast alive until the
 * worker finishes.
 */
package eu.lannofen.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput

class ReplyReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    val extras = intent.extras ?: return
    val remote = RemoteInput.getResultsFromIntent(intent)
    // Missing remote input or blank text becomes an empty string, which skips the send.
    val text = remote?.getCharSequence("softi_reply")?.toString()?.trim() ?: ""
    val nid = extras.getInt("nid")

    val pending = goAsync()
    val app = context.applicationContext

    Thread { sendReply(text, app, extras, nid, pending) }.start()
  }

  companion object {
    // Runs on a worker thread and always finishes the pending broadcast.
    private fun sendReply(
      text: String,
      app: Context,
      extras: Bundle,
      nid: Int,
      pending: BroadcastReceiver.PendingResult,
    ) {
      try {
        val sent =
          text.isNotEmpty() &&
            MessageSender.sendText(
              app,
              extras.getString("reply_path"),
              extras.getString("reply_conv"),
              text,
            )
        // The reply text is passed only when the send succeeded; otherwise null is passed.
        MessageNotifier.show(app, nid, extras, if (sent) text else null)
      } finally {
        pending.finish()
      }
    }
  }
}
