package listeners;

/**
 * Receives a result once it is ready.
 */
public interface ResultListener {
    void onResult(Object result);
}
