/*
 * Builds an ImageListener.Attribution from loose arguments, copying the maps, label, extras, flag
 * and uri straight into its fields.
 */
package app.extras;

import app.listener.ImageListener;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import java.util.Map;

public final class AttributionFactory {
    public static final AttributionFactory instance = new AttributionFactory();

    private AttributionFactory() {
    }

    public static final ImageListener.Attribution create(Map componentAttribution, Map shortcutAttribution, Map sourceAttribution, Map providerAttribution, Rect screenBounds, String label, PointF point, Map dataAttribution, Object extras, boolean enabled, Uri uri) {
        // Only the component and shortcut maps are checked; the other maps, the label, extras and
        // uri may be null and are stored as given.
        Intrinsics.checkNotNullParameter(componentAttribution, "componentAttribution");
        Intrinsics.checkNotNullParameter(shortcutAttribution, "shortcutAttribution");
        ImageListener.Attribution attribution = new ImageListener.Attribution();
        // Width and height, and below them the point coordinates, are set only when their source
        // object is present; otherwise those fields keep what new Attribution() gives them.
        if (screenBounds != null) {
            attribution.width = screenBounds.width();
            attribution.height = screenBounds.height();
        }

        attribution.label = label;
        if (point != null) {
            attribution.pointX = point.x;
            attribution.pointY = point.y;
        }

        attribution.extras = extras;
        attribution.enabled = enabled;
        attribution.uri = uri;
        attribution.sourceAttribution = sourceAttribution;
        attribution.dataAttribution = dataAttribution;
        attribution.shortcutAttribution = shortcutAttribution;
        attribution.componentAttribution = componentAttribution;
        attribution.providerAttribution = providerAttribution;
        return attribution;
    }
}
