package com.facebook.react;

import android.app.Application;

/** Stand-in for React Native's runtime loader: a(app) has no native runtime to load. */
public final class I_2 {
    private I_2() {
    }

    public static void a(Application application) {
    }
}
