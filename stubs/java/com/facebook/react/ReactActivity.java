package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for React Native's activity base (the React host is not rebuilt): onCreate asks
 * createReactActivityDelegate() for the delegate and starts it; a back press ends in
 * invokeDefaultOnBackPressed(), whose default is the platform's back.
 */
public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate delegate;

    protected abstract ReactActivityDelegate createReactActivityDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        invokeDefaultOnBackPressed();
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
