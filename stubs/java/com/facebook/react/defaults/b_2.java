package com.facebook.react.defaults;

import android.app.Activity;

import com.facebook.react.r;

/** Stand-in for React Native's default activity delegate, with the fabric flag it was given. */
public class b_2 extends r {
    protected final boolean fabricEnabled;

    public b_2(Activity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }
}
