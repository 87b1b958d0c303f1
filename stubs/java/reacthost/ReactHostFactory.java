/*
 * Builds a plain ReactHost and ignores the context.
 */
package reacthost;

import android.content.Context;

import com.facebook.react.ReactHost;

import java.util.List;

/** Stand-in for Expo's React host factory. */
public final class ReactHostFactory {
    private ReactHostFactory() {
    }

    public static ReactHost create(Context context, List<?> packages) {
        return new ReactHost(packages);
    }
}
