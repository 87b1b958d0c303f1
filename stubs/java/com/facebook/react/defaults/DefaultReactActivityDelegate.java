package com.facebook.react.defaults;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;

/** Stand-in for React Native's default activity delegate, with the fabric flag it was given. */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    protected final boolean fabricEnabled;

    public DefaultReactActivityDelegate(Activity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }
}
