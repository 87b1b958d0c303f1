package com.facebook.react;

import android.app.Application;

/** Stand-in for React Native's runtime loader: loadReactNative(app) has no native runtime to load. */
public final class ReactNativeApplicationEntryPoint {
    private ReactNativeApplicationEntryPoint() {
    }

    public static void loadReactNative(Application application) {
    }
}
