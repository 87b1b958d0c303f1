package app.imaging;

public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Each side must be > 0 or Integer.MIN_VALUE, the original size.
     */
    public static boolean isValidDimensions(int width, int height) {
        return isValidDimension(width) && isValidDimension(height);
    }

    private static boolean isValidDimension(int dimension) {
        return dimension > 0 || dimension == Integer.MIN_VALUE;
    }
}
