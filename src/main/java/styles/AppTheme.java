package styles;

import eu.lannofen.app.R;

/** The app's own style resource AppTheme. */
public final class AppTheme {
    public static final int Default = R.style.AppTheme;

    private AppTheme() {
    }
}
