package app.util;

public final class Util {

    private Util() {
    }

    /**
     * Returns the value as it is; it tells the reader the value is known not to be null.
     */
    public static <T> T castNonNull(T value) {
        return value;
    }
}
