package eu.lannofen.auto

import com.google.firebase.messaging.V_2

import expo.modules.notifications.service.ExpoFirebaseMessagingService

class SoftiMessagingService : ExpoFirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: V_2) {
    val handled =
      try {
        MessageNotifier.handleRemoteMessage(applicationContext, remoteMessage.c())
      } catch (e: Exception) {
        false
      }

    // Messages not handled here, or that threw, go to the Expo default handling.
    if (!handled) {
      super.onMessageReceived(remoteMessage)
    }
  }
}
