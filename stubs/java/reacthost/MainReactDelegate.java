package reacthost;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;

/** Stand-in for Expo's activity delegate wrapper: it starts the delegate it wraps. */
public class MainReactDelegate extends ReactActivityDelegate {
    private final ReactActivityDelegate delegate;

    public MainReactDelegate(Activity activity, boolean newArchitecture, ReactActivityDelegate delegate) {
        super(activity, null);
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
    }
}
