/*
 * Drives SoftiRealtimeService and BootReceiver on loopback. The service's work and reconnect
 * timers run on the main looper, so the helpers alternate idling it with short real sleeps. await
 * polls a condition for up to five seconds, settle runs twenty rounds, and nextDelay and
 * assertDelay read the next scheduled task to measure reconnect back-off. A started service opens
 * one socket authorized without a family, plus a second one for the stored family, and
 * server.auths() records each.
 */
package eu.lannofen.auto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat.MessagingStyle;
import eu.lannofen.app.MainActivity;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import stubs.keystore.FakeAndroidKeyStore;
import stubs.server.StubServer;

/** The realtime service and the boot receiver against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SoftiRealtimeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = new StubServer();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private ServiceController<SoftiRealtimeService> svc;

    @Before
    public void setUp() throws Exception {
        FakeAndroidKeyStore.install();
        // The muted flag lives on the companion, so it outlives service instances and is reset
        // before each test.
        SoftiRealtimeService.Companion.setMuted(false);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Two members of family f1: the service signs in with t1, and post() writes as the other
        // member with t2.
        server.addMember("t1", "me", "f1", "Me");
        server.addMember("t2", "ann", "f1", "Ann");
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (svc != null) svc.destroy();
        server.close();
    }

    private int start(String url, String token, String family) {
        // A null token or family leaves that setting unstored, so a test can start without
        // credentials or without a family.
        if (token != null) AuthStore.saveAuth(app, url, token, "Me");
        if (family != null) AuthStore.saveFamily(app, family);
        svc = Robolectric.buildService(SoftiRealtimeService.class).create();
        return svc.get().onStartCommand(null, 0, 1);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the looper and then sleeps 20 ms so server threads can progress. The
        // assert fails the test once five seconds pass without the condition holding.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            main.idle();
        }
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++, Thread.sleep(20)) main.idle();
    }

    /** Delay of the next delayed task on the main looper (the reconnect), waiting for one. */
    private long nextDelay() throws InterruptedException {
        await(() -> main.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        return main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private void assertDelay(long seconds) throws InterruptedException {
        long d = nextDelay();
        // Accepts from the exact number of seconds up to one second more, e.g. 4000 to 4999 ms for
        // 4. It then advances the looper by the measured delay so the reconnect runs.
        assertTrue(d + " ms", d >= seconds * 1000 && d < seconds * 1000 + 1000);
        main.idleFor(Duration.ofMillis(d));
    }

    private void newNetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** Another member replies as the notification's reply does; returns the message's ts. */
    private long post(String token, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1/reply").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // The text goes into the JSON body unescaped, so it must not contain quotes or
        // backslashes.
        c.getOutputStream().write(("{\"text\":\"" + text + "\"}").getBytes());
        assertEquals(201, c.getResponseCode());
        List<StubServer.Message> all = server.messages();
        // The last recorded message is this one only while nothing else posts at the same time.
        return all.get(all.size() - 1).ts;
    }

    /** Shown message texts and "SOS title"s, sorted. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            MessagingStyle s = MessagingStyle.extractMessagingStyleFromNotification(n);
            if (s != null) for (MessagingStyle.Message m : s.getMessages()) out.add(m.getText().toString());
            else if ("softimap-sos".equals(n.getChannelId())) out.add("SOS " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        Collections.sort(out);
        return out;
    }

    private List<String> auths() {
        List<String> a = server.auths();
        Collections.sort(a);
        return a;
    }

    @Test
    public void startOpensBothSocketsAndShowsWhatIsPendingSinceSeen() throws Exception {
        // Seen is set to the first message's ts, so only the later message is pending.
        AuthStore.saveSeen(app, post("t2", "old"));
        long ts = post("t2", "new");
        assertEquals(Service.START_STICKY, start(server.url(), "t1", "f1"));
        assertNotNull(shadowOf(svc.get()).getLastForegroundNotification());
        assertTrue(SoftiRealtimeService.Companion.isRunning());
        await(() -> server.open("me") == 2 && AuthStore.getSeen(app) > ts);
        // One socket authorizes with an empty family, the other with f1.
        assertEquals(List.of("", "f1"), auths());
        assertEquals(List.of("new"), shown());
    }

    /** Server closes both sockets; a socket reads every event before its close, so all are handled. */
    private void reconnectBoth() throws InterruptedException {
        server.drop("me");
        await(() -> server.open("me") == 0);
        // Each round advances the looper two seconds so a scheduled reconnect fires, until both
        // sockets are open again.
        await(() -> { main.idleFor(Duration.ofSeconds(2)); return server.open("me") == 2; });
    }

    @Test
    public void eventsShowOncePerIdNeverOwnAndMutedCountAsSeen() throws Exception {
        start(server.url(), "t1", "f1");
        await(() -> server.open("me") == 2);
        // While muted, the SOS and message below must not show, yet seen must still move past
        // them.
        SoftiRealtimeService.Companion.setMuted(true);
        server.raiseSos("ann", "Quiet", "x");
        long ts = post("t2", "quiet");
        reconnectBoth();
        SoftiRealtimeService.Companion.setMuted(false);
        assertTrue(AuthStore.getSeen(app) >= ts);
        assertEquals(List.of(), shown());
        // The user's own message and an SOS raised by the same member must not show; only the
        // other member's two events do.
        assertTrue(MessageSender.INSTANCE.sendText(app, "/v1/reply", null, "mine"));
        server.raiseSos("me", "Mine", "x");
        post("t2", "hi");
        server.raiseSos("ann", "Ann", "help");
        await(() -> shown().size() == 2);
        assertEquals(List.of("SOS Ann", "hi"), shown());
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!"softimap-sos".equals(n.getChannelId())) continue;
            Intent open = shadowOf(n.contentIntent).getSavedIntent(); // softimapfamily://map
            assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        }
        app.getSystemService(NotificationManager.class).cancelAll();
        reconnectBoth(); // the second socket's copies, had they not been deduplicated, show again
        assertEquals(List.of(), shown());
    }

    @Test
    public void closedSocketReconnectsNewNetworkSparesReadyOneAndStopClosesAll() throws Exception {
        // Without a family only one socket opens, so auths holds a single empty entry.
        start(server.url(), "t1", null);
        await(() -> AuthStore.getSeen(app) > 0); // ready and fetched
        // A new network while the socket is ready leaves it in place: auths still lists one
        // connection.
        newNetwork();
        settle();
        assertEquals(List.of(""), auths());
        server.drop("me");
        assertDelay(1);
        await(() -> server.open("me") == 1);
        svc.destroy();
        svc = null;
        await(() -> server.open("me") == 0);
        // Ten minutes of looper time after destroy bring no new connection: two auths, the first
        // and the single reconnect.
        main.idleFor(Duration.ofMinutes(10));
        settle();
        assertEquals(2, auths().size());
    }

    @Test
    public void networkCallbackWhileConnectingReplacesSocketsOnceAndDropStillReconnects() throws Exception {
        synchronized (server) { // the server answers no upgrade until the callback has replaced both sockets
            start(server.url(), "t1", "f1");
            newNetwork();
            main.idle();
        }
        // Sixty rounds of one looper second let any pending reconnects run. auths then lists only
        // two connections, so the sockets were replaced once and not duplicated.
        for (int i = 0; i < 60; i++, Thread.sleep(20)) main.idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("", "f1"), auths());
        await(() -> AuthStore.getSeen(app) > 1); // the first fetch is done
        // Seen is wound back so the fetch after the drop has something to advance, which shows the
        // reconnected sockets fetch again.
        AuthStore.saveSeen(app, 1);
        reconnectBoth();
        await(() -> AuthStore.getSeen(app) > 1);
        assertEquals(4, auths().size());
    }

    @Test
    public void failedSocketBacksOffDoublingToAMinuteAndNewNetworkRetriesAtOnce() throws Exception {
        // The url is kept after closing, so nothing listens there and every attempt fails.
        String dead = server.url();
        server.close();
        start(dead, "t1", null); // one socket, so each delay is its own
        // Each failure doubles the delay from one second, and the delay stays capped at 60: 1, 2,
        // 4, 8, 16, 32, then 60, 60.
        for (long s : new long[] {1, 2, 4, 8, 16, 32, 60, 60}) assertDelay(s);
        // A new network resets the back-off, so the next delay is one second again.
        newNetwork();
        assertDelay(1);
    }

    @Test
    public void unauthorizedWaitsFiveMinutes() throws Exception {
        start(server.url(), "bad", "f1");
        // With an unknown token both sockets are refused once, giving two auths.
        await(() -> server.auths().size() == 2);
        settle();
        long d = nextDelay();
        // After being unauthorized, a socket waits 300,000 ms, with up to one second of slack.
        assertTrue(d + " ms", d >= 300_000 && d < 301_000);
        main.idleFor(Duration.ofSeconds(301));
        await(() -> server.auths().size() == 4);
    }

    @Test
    public void withoutCredentialsStopsItselfAndIsNotSticky() {
        // With nothing stored, the service stops itself, returns START_NOT_STICKY and never goes
        // foreground.
        assertEquals(Service.START_NOT_STICKY, start(null, null, null));
        assertTrue(shadowOf(svc.get()).isStoppedBySelf());
        assertNull(shadowOf(svc.get()).getLastForegroundNotification());
    }

    @Test
    public void bootStartsServiceOnlyWithCredentialsAndRefreshOn() {
        BootReceiver boot = new BootReceiver();
        // None of the next three receives may start the service: refresh on without credentials,
        // credentials with refresh off, and an unrelated action.
        AuthStore.saveRefreshEnabled(app, true);
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AuthStore.saveRefreshEnabled(app, false);
        AuthStore.saveAuth(app, server.url(), "t1", "Me");
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AuthStore.saveRefreshEnabled(app, true);
        boot.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
        // With credentials and refresh both set, boot completed and package replaced each start
        // the service.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            boot.onReceive(app, new Intent(action));
            assertEquals(SoftiRealtimeService.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }
}
