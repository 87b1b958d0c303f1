/*
 * Tests SnapshotRunner under Robolectric: listing the keys of its options map, reading one key's
 * nested options, and loading a drawable into the stub MapLibreMap, which keeps images by name.
 * Each test then checks the callback count and the stored image. JUnit makes a new instance per
 * test, so the map and counter start empty.
 */
package maps.snapshot;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;
import com.facebook.react.bridge.ReadableMap;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.maps.MapLibreMap;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SnapshotRunnerTest {
    final Context context = RuntimeEnvironment.getApplication();
    final MapLibreMap map = new MapLibreMap();
    final int[] calls = {0};

    /**
     * Pairs alternating key/value arguments into a LinkedHashMap, so keys keep the order given. An
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    SnapshotRunner runner(Map<String, Object> keys) {
        return new SnapshotRunner(context, keys == null ? null : new ReadableMap(keys), map);
    }

    void run(boolean enabled) {
        Map<String, Object> keys = map("k", map("enabled", enabled, "id", "notification_icon", "scale", 2.0));
        // The options come from a runner built with the keys, but run is called on a runner with
        // no keys.
        runner(null).run(runner(keys).getOptions("k"), () -> calls[0]++);
    }

    @Test
    public void listKeysAndGetOptions() {
        // "b" before "a" shows insertion order is kept, and a non-map value (1) is still listed.
        assertEquals(Arrays.asList("b", "a"), runner(map("b", map(), "a", 1)).listKeys());
        assertTrue(runner(null).listKeys().isEmpty());
        assertNull(runner(map("a", 1)).getOptions("a"));
    }

    @Test
    public void runLoadsTheImageThenCallsBack() {
        // Runs AsyncTask work on the calling thread; the idle() call then delivers what was posted
        // to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        run(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int width = context.getDrawable(eu.lannofen.app.R.drawable.notification_icon).getIntrinsicWidth();
        // Scale 2.0 doubles the width: an intrinsic width of 24 gives a 48-pixel bitmap.
        assertEquals(2 * width, map.getImage("notification_icon").getWidth());
        assertEquals(1, calls[0]);
    }

    @Test
    public void disabledRunCallsBackAtOnce() {
        // With no executor override and no looper idle, the callback must come synchronously.
        run(false);
        assertEquals(1, calls[0]);
        assertNull(map.getImage("notification_icon"));
    }
}
