package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for React Native's activity delegate: its start takes the React host from the
 * application and shows the host's root view for the main component. No JavaScript runs.
 */
public class ReactActivityDelegate {
    protected final Activity activity;
    protected final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        ReactHost host = ((ReactApplication) activity.getApplication()).getReactHost();
        activity.setContentView(host.createRootView(activity, mainComponentName));
    }
}
