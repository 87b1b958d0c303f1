package app.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads values from a TypedArray, following values that point at a theme attribute.
 */
public final class ResourceReader {
    private ResourceReader() {
    }

    /**
     * The dimension at index in whole pixels, or defaultValue when it is unset. A value that names a
     * theme attribute ("?attr/...") is resolved through the context's theme.
     */
    public static int getDimensionPixelSize(Context context, TypedArray attributes, int index, int defaultValue) {
        TypedValue value = new TypedValue();
        if (!attributes.getValue(index, value) || value.type != TypedValue.TYPE_ATTRIBUTE) {
            return attributes.getDimensionPixelSize(index, defaultValue);
        }
        TypedArray themed = context.getTheme().obtainStyledAttributes(new int[] {value.data});
        int size = themed.getDimensionPixelSize(0, defaultValue);
        themed.recycle();
        return size;
    }
}
