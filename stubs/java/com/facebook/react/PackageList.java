package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native's package list: getPackages() gives the app's packages, none here. */
public class PackageList {
    public PackageList(Application application) {
    }

    public List<Object> getPackages() {
        return new ArrayList<>();
    }
}
