package app.listener;

import android.net.Uri;

import java.util.Map;

/**
 * Listens to image loads; an Attribution says where a load came from.
 */
public interface ImageListener {

    /**
     * Where an image load came from. Width, height and the point stay -1 when not known.
     */
    public static final class Attribution {
        public int width = -1;
        public int height = -1;
        public float pointX = -1;
        public float pointY = -1;
        public String label;
        public Object extras;
        public boolean enabled;
        public Uri uri;
        public Map componentAttribution;
        public Map shortcutAttribution;
        public Map sourceAttribution;
        public Map providerAttribution;
        public Map dataAttribution;
    }
}
