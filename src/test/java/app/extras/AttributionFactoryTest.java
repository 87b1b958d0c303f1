/*
 * Checks that AttributionFactory.create takes width and height from the bounds rectangle and the
 * point from the PointF, keeps the label, extras, flag and maps, and leaves the -1 defaults when
 * bounds and point are null.
 */
package app.extras;

import static org.junit.Assert.*;

import android.graphics.PointF;
import android.graphics.Rect;

import app.listener.ImageListener.Attribution;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributionFactoryTest {
    @Test
    public void fillsFromBoundsAndPointElseDefaults() {
        Map map = new HashMap();
        Attribution a = AttributionFactory.create(map, map, map, map, new Rect(0, 0, 30, 20), "l",
                new PointF(1, 2), map, "e", true, null);
        assertEquals("30 20 1.0 2.0 l e true true", a.width + " " + a.height + " " + a.pointX + " "
                + a.pointY + " " + a.label + " " + a.extras + " " + a.enabled + " " + (a.dataAttribution == map));
        // With null bounds and point, height stays -1 and pointY -1.0.
        a = AttributionFactory.create(map, map, null, null, null, null, null, null, null, false, null);
        assertEquals("-1 -1.0", a.height + " " + a.pointY);
    }
}
