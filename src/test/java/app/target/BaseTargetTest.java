/*
 * Checks BaseTarget's size rules through a subclass whose callbacks do nothing. A fixed width and
 * height reach the size callback as given, the no-argument constructor reports Integer.MIN_VALUE
 * for both, and a zero dimension is rejected when the target is built.
 */
package app.target;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;

import app.transition.ResourceTransition;

import org.junit.Test;

public class BaseTargetTest {
    private static class Fixed extends BaseTarget {
        Fixed() {}
        Fixed(int w, int h) { super(w, h); }
        @Override public void onResourceReady(Object r, ResourceTransition t) {}
        @Override public void onLoadCleared(Drawable p) {}
    }

    /**
     * Collects what the callback receives as "WxH", e.g. "3x4"; the result stays empty if getSize
     * never calls back.
     */
    private static String size(BaseTarget target) {
        StringBuilder s = new StringBuilder();
        target.getSize((w, h) -> s.append(w + "x" + h));
        return s.toString();
    }

    @Test
    public void getSizeAnswersFixedOrOriginalSize() {
        assertEquals("3x4", size(new Fixed(3, 4)));
        assertEquals(Integer.MIN_VALUE + "x" + Integer.MIN_VALUE, size(new Fixed()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void sizeNeitherPositiveNorOriginalThrows() {
        new Fixed(0, 4);
    }
}
