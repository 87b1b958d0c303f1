package reacthost;

import android.content.Context;

import com.facebook.react.w_2;

import java.util.List;

/** Stand-in for Expo's React host factory. */
public final class ReactHostFactory {
    private ReactHostFactory() {
    }

    public static w_2 create(Context context, List<?> packages) {
        return new w_2(packages);
    }
}
