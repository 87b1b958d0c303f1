package app.resources;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads attribute values from a context's theme.
 */
public final class AttributeResolver {
    private AttributeResolver() {
    }

    /**
     * The theme's boolean for attr, or defaultValue when the theme does not set it.
     */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
