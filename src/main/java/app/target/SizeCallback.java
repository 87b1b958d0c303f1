package app.target;

/**
 * Told the size a target wants, in pixels.
 */
public interface SizeCallback {
    void onSizeReady(int width, int height);
}
