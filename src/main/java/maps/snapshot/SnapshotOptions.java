package maps.snapshot;

import com.facebook.react.bridge.ReadableMap;

/**
 * The options of one snapshot entry: whether it is enabled, the id of its image and its scale.
 */
public class SnapshotOptions {
    private final boolean enabled;
    private final String id;
    private final double scale;

    public SnapshotOptions(ReadableMap options) {
        this.enabled = options.getBoolean("enabled");
        this.id = options.getString("id");
        this.scale = options.getDouble("scale");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getId() {
        return id;
    }

    public double getScale() {
        return scale;
    }
}
