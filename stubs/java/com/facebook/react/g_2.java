package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native's package list: a() gives the app's packages, none here. */
public class g_2 {
    public g_2(Application application) {
    }

    public List<Object> a() {
        return new ArrayList<>();
    }
}
