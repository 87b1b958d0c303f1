package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for React Native's activity delegate: its start takes the React host from the
 * application and shows the host's root view for the main component. No JavaScript runs.
 */
public class r {
    protected final Activity activity;
    protected final String mainComponentName;

    public r(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        w_2 host = ((t_2) activity.getApplication()).b();
        activity.setContentView(host.createRootView(activity, mainComponentName));
    }
}
