package com.facebook.react;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the React host: holds the package list and gives a plain root view for a
 * component. No JavaScript runs here.
 */
public class ReactHost {
    private final List<?> packages;

    public ReactHost(List<?> packages) {
        this.packages = packages;
    }

    public View createRootView(Context context, String componentName) {
        TextView root = new TextView(context);
        root.setText(componentName);
        root.setTag(componentName);
        return root;
    }
}
