// Stand-in for the MapLibre map (a renderer, not rebuilt): it draws nothing and only holds the
// images added to it, by name.
package org.maplibre.android.maps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class MapLibreMap {
    private final Map<String, Bitmap> images = new HashMap<>();

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    // The image added under the name, or null.
    public Bitmap getImage(String name) {
        return images.get(name);
    }
}
