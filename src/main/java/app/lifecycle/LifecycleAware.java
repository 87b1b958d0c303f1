package app.lifecycle;

/**
 * Follows the start, stop and destroy of the screen it belongs to.
 */
public interface LifecycleAware {
    void onStart();

    void onStop();

    void onDestroy();
}
