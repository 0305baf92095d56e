package app.events;

/** Simple callback for passing an int result back to a caller. */
public interface IntCallback {
    /**
     * Receives the arg of a mode 0 DeferredAction.
     */
    void onResult(int value);
}
