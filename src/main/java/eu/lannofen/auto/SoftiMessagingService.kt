/*
 * Gives incoming push data to MessageNotifier first. Only when it declines or throws does the Expo
 * notifications base handler process the message.
 */
package eu.lannofen.auto

import com.google.firebase.messaging.RemoteMessage

import expo.modules.notifications.service.ExpoFirebaseMessagingService

class SoftiMessagingService : ExpoFirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val handled =
      try {
        MessageNotifier.handleRemoteMessage(applicationContext, remoteMessage.getData())
      } catch (e: Exception) {
        false
      }

    if (!handled) {
      super.onMessageReceived(remoteMessage)
    }
  }
}
