package reacthost;

import android.app.Application;
import android.content.res.Configuration;

/** Stand-in for Expo's application lifecycle dispatcher; no Expo modules listen here. */
public final class AppLifecycle {
    private AppLifecycle() {
    }

    public static void initialize(Application application) {
    }

    public static void onConfigChanged(Application application, Configuration newConfig) {
    }
}
