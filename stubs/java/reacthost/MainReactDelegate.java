package reacthost;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.r;

/** Stand-in for Expo's activity delegate wrapper: it starts the delegate it wraps. */
public class MainReactDelegate extends r {
    private final r delegate;

    public MainReactDelegate(Activity activity, boolean newArchitecture, r delegate) {
        super(activity, null);
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
    }
}
