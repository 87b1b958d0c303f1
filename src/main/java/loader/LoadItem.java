package loader;

/**
 * An image to load: the name of the app's drawable and the scale to draw it at.
 */
public class LoadItem {
    private final String id;
    private final double scale;

    public LoadItem(String id, double scale) {
        this.id = id;
        this.scale = scale;
    }

    public String getId() {
        return id;
    }

    public double getScale() {
        return scale;
    }
}
