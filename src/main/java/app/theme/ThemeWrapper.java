package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Gives a view the theme overlay that it or its style names.
 */
public final class ThemeWrapper {
    // Sorted, as obtainStyledAttributes needs: android:theme, then the library's theme attribute.
    private static final int[] THEME_ATTRS = {android.R.attr.theme, androidx.appcompat.R.attr.theme};

    private ThemeWrapper() {
    }

    /**
     * The context wrapped in the theme that android:theme (or else theme) names on the view or its
     * style; the context as it is when neither is set.
     */
    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0, 0);
        if (themeId == 0) {
            themeId = a.getResourceId(1, 0);
        }
        a.recycle();
        if (themeId == 0) {
            return context;
        }
        return new ContextThemeWrapper(context, themeId);
    }
}
