package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for React Native's activity base (the React host is not rebuilt): onCreate asks L0()
 * for the delegate and starts it; a back press ends in a(), whose default is the platform's back.
 */
public abstract class n_2 extends Activity {
    private r delegate;

    protected abstract r L0();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = L0();
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        a();
    }

    public void a() {
        super.onBackPressed();
    }
}
