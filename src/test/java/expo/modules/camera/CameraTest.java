/*
 * Checks three small pieces of the camera module. It covers the event names and permissions
 * CameraConstants reports in this environment, ConsumerAdapter handing each result to its function
 * in order, and FunctionWrapper equality.
 */
package expo.modules.camera;

import static org.junit.Assert.*;

import androidx.lifecycle.Observer;
import java.util.*;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Test
    public void eventsAndPermissionsOffHorizonOs() {
        assertEquals(7, CameraConstants.getEvents().length);
        assertEquals("onCameraReady", CameraConstants.getEvents()[0]);
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, CameraConstants.getPermissions());
    }

    @Test
    public void consumerAdapterHandsEachResultToItsFunction() {
        List<Object> seen = new ArrayList<>();
        ConsumerAdapter adapter = new ConsumerAdapter(seen::add);
        adapter.onResult("a");
        adapter.onResult("b");
        assertEquals(Arrays.asList("a", "b"), seen);
    }

    @Test
    public void wrappersOfOneFunctionAreEqual() {
        // Both wrappers below hold this same lambda instance. A second lambda with the same body
        // is a different object, so its wrapper compares unequal, as does a plain Observer.
        Function1 f = x -> null;
        assertEquals(new FunctionWrapper(f), new FunctionWrapper(f));
        assertEquals(new FunctionWrapper(f).hashCode(), new FunctionWrapper(f).hashCode());
        assertNotEquals(new FunctionWrapper(f), new FunctionWrapper(x -> null));
        assertNotEquals(new FunctionWrapper(f), (Observer) x -> { });
    }
}
