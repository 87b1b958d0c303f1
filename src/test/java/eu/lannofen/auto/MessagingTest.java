/*
 * Exercises the push messaging path under Robolectric. Each test signs in against a local
 * StubServer, backed by FakeAndroidKeyStore, then feeds data messages to SoftiMessagingService and
 * inspects the notifications it posts. Conversation messages build one MessagingStyle notification
 * per conversation. Its reply action posts text to the server and appends it as the user's own
 * message, and its mark-read action cancels it. Messages that are not full conversation messages
 * end up as plain notifications. AuthStore's saved credentials, family, refresh flag and seen
 * value are checked on their own.
 */
package eu.lannofen.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.FakeAndroidKeyStore;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final StubServer server = new StubServer();

    @Before
    public void signIn() throws Exception {
        FakeAndroidKeyStore.install();
        server.addMember("tok-ana", "ana", "fam", "Ana");
        server.start();
        AuthStore.saveAuth(app, server.url(), "tok-ana", "Ana");
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Builds a conversation data message with sender, reply path and reply conversation filled in.
     * Map.of is immutable, so it is copied before the trailing key/value pairs add to it or
     * override it. A fresh service instance handles each push, so a conversation that grows across
     * pushes must be kept outside the service.
     */
    private void push(String conv, String text, String... more) {
        Map<String, String> data = new HashMap<>(Map.of("display", "messaging", "type", "chat", "conv", conv,
            "text", text, "sender", "Ben", "sender_id", "ben", "reply_path", "/v1/messages", "reply_conv", conv));
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        Robolectric.setupService(SoftiMessagingService.class)
            .onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    private Notification shown(String conv) {
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            // Notification ids are the hashCode of "chat:" plus the conversation id. That finds a
            // conversation's notification directly, and gives null once it has been cancelled or
            // was never posted.
            if (n.getId() == ("chat:" + conv).hashCode()) return n.getNotification();
        }
        return null;
    }

    private List<NotificationCompat.MessagingStyle.Message> messages(String conv) {
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown(conv)).getMessages();
    }

    private void reply(String conv, String text) throws Exception {
        // Action 0 is the reply action. Its remote input result goes into a fill-in Intent under
        // softi_reply, and sending the action's PendingIntent with that Intent runs the reply as a
        // tap would.
        NotificationCompat.Action action = NotificationCompat.getAction(shown(conv), 0);
        Intent fill = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence("softi_reply", text);
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), fill, results);
        action.getActionIntent().send(app, 0, fill);
        // Waits up to about two seconds (100 rounds of 20 ms) for a new server message and at
        // least two shown messages, idling the main looper each round. A refused reply just runs
        // out the rounds without failing, so callers assert afterwards.
        int before = server.messages().size();
        for (int i = 0; i < 100 && (server.messages().size() == before || messages(conv).size() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void credentialsAreKeptEncryptedAndGivenBack() {
        assertEquals(new AuthStore.Auth(server.url(), "tok-ana", "Ana"), AuthStore.getAuth(app));
        AuthStore.saveFamily(app, "fam");
        AuthStore.saveRefreshEnabled(app, true);
        AuthStore.saveSeen(app, 500);
        // saveSeen keeps the larger value: after 500 and then 400, getSeen still gives 500.
        AuthStore.saveSeen(app, 400);
        assertEquals("fam", AuthStore.getFamily(app));
        assertTrue(AuthStore.isRefreshEnabled(app));
        assertEquals(500, AuthStore.getSeen(app));
        // A whitespace-only token makes getAuth return null instead of an Auth.
        AuthStore.saveAuth(app, server.url(), " ", "Ana");
        assertNull(AuthStore.getAuth(app));
        // clear2 resets family, refresh flag and seen value to null, false and 0.
        AuthStore.clear2(app);
        assertNull(AuthStore.getFamily(app));
        assertFalse(AuthStore.isRefreshEnabled(app));
        assertEquals(0, AuthStore.getSeen(app));
    }

    @Test
    public void pushShowsOneConversationNotificationThatLaterMessagesJoin() throws Exception {
        // The title and group flag from the first message still hold after the second, which
        // carries neither. The second message's open_url goes with the content intent asserted
        // below.
        push("c1", "Labas", "is_group", "1", "title", "Šeima");
        push("c1", "Kur esi?", "open_url", "softimapfamily://chat/c1");
        Notification n = shown("c1");
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n);
        assertEquals("Šeima", style.getConversationTitle().toString());
        assertEquals(2, style.getMessages().size());
        assertEquals("Ben", style.getMessages().get(0).getPerson().getName().toString());
        assertEquals("Kur esi?", style.getMessages().get(1).getText().toString());
        // Action 0 is reply and action 1 is mark read, the order reply() and the mark-read test
        // depend on.
        assertEquals("Atsakyti", n.actions[0].title.toString());
        assertEquals("Perskaityta", n.actions[1].title.toString());
        assertNotNull(n.contentIntent);

        push("c2", "Sveikas");
        assertFalse(NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown("c2")).isGroupConversation());
        assertNull(shown("c2").contentIntent);
    }

    @Test
    public void otherMessagesGoToTheExpoDefaultHandling() {
        Map<String, String> data = Map.of("display", "banner", "title", "Naujiena", "body", "Tekstas");
        Robolectric.setupService(SoftiMessagingService.class)
            .onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        Robolectric.setupService(SoftiMessagingService.class).onMessageReceived(
            new RemoteMessage.Builder("app").setData(Map.of("display", "messaging", "text", "be pokalbio")).build());
        StatusBarNotification[] all = manager.getActiveNotifications();
        assertEquals(2, all.length);
        for (StatusBarNotification n : all) {
            assertNull(NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n.getNotification()));
        }
        // The two notifications come back in no fixed order, so the one carrying a title is taken
        // as the banner.
        Notification plain = all[0].getNotification().extras.getString(Notification.EXTRA_TITLE) != null
            ? all[0].getNotification() : all[1].getNotification();
        assertEquals("Naujiena", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tekstas", plain.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void replyIsPostedAndShownAsTheUsersOwnMessage() throws Exception {
        push("c1", "Labas");
        reply("c1", "  Sveikas  ");
        StubServer.Message sent = server.messages().get(0);
        assertEquals("ana", sent.memberId);
        assertEquals("/v1/messages", sent.path);
        assertEquals("Sveikas", sent.text);
        assertEquals("c1", sent.conv);
        // A null person marks a MessagingStyle message as the user's own.
        assertNull(messages("c1").get(1).getPerson());
        assertEquals("Sveikas", messages("c1").get(1).getText().toString());
        // The updated notification has FLAG_ONLY_ALERT_ONCE set, so appending the own reply does
        // not alert again.
        assertTrue((shown("c1").flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
    }

    @Test
    public void blankOrRefusedRepliesSendNothingAndAddNoOwnMessage() throws Exception {
        push("c1", "Labas");
        // A whitespace-only reply is dropped before sending, and the conversation keeps its single
        // message.
        reply("c1", "   ");
        assertEquals(1, messages("c1").size());
        AuthStore.saveAuth(app, server.url(), "tok-unknown", "Ana");
        reply("c1", "Sveikas");
        assertEquals(1, messages("c1").size());
        assertEquals(0, server.messages().size());
        // sendText returns false for a path the server refuses, and after clear2 for missing
        // credentials.
        assertFalse(MessageSender.INSTANCE.sendText(app, "/api/messages", "c1", "x"));
        AuthStore.clear2(app);
        assertFalse(MessageSender.INSTANCE.sendText(app, "/v1/messages", "c1", "x"));
    }

    @Test
    public void markReadCancelsTheConversationNotification() throws Exception {
        push("c1", "Labas");
        push("c2", "Labas");
        PendingIntent markRead = shown("c1").actions[1].actionIntent;
        markRead.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown("c1"));
        assertNotNull(shown("c2"));
    }
}
