/*
 * Single-method callback taking a status code and a form-availability flag.
 */
package app.events;

public interface StateCallback {
    void onStateChanged(int status, boolean formAvailable);
}
