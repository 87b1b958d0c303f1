/*
 * Guards that throw IllegalStateException or IllegalArgumentException, with no message, when the
 * given condition is false.
 */
package app.common;

public final class Checks {

    private Checks() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
