/*
 * Unlike Expo's real service, which passes messages on to Expo's notification handling, this stub
 * posts a plain notification itself on one fixed default channel.
 */
package expo.modules.notifications.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Stand-in for Expo's Firebase messaging service (Expo is not rebuilt): its default handling posts
 * a plain notification from the message's title and body.
 */
public class ExpoFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "expo-default";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification shown = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        String title = shown != null && shown.getTitle() != null ? shown.getTitle() : data.get("title");
        String body = shown != null && shown.getBody() != null ? shown.getBody() : data.get("body");
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(getApplicationInfo().icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build();
        String id = remoteMessage.getMessageId();
        manager.notify(id != null ? id.hashCode() : (int) System.currentTimeMillis(), notification);
    }
}
