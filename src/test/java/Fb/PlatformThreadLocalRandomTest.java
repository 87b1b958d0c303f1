/*
 * Checks that PlatformThreadLocalRandom draws from a half-open range and hands out the calling
 * thread's ThreadLocalRandom.
 */
package Fb;

import static org.junit.Assert.*;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Kotlin's Random reads android.os.Build.
@RunWith(RobolectricTestRunner.class)
public class PlatformThreadLocalRandomTest {
    @Test
    public void nextLongInRangeFromThreadGenerator() {
        long v = new PlatformThreadLocalRandom().nextLong(5, 7);
        // The upper bound 7 is exclusive, so only 5 and 6 can come back.
        assertTrue(v == 5 || v == 6);
        assertSame(ThreadLocalRandom.current(), new PlatformThreadLocalRandom().getImpl());
    }
}
