/*
 * Receives the outcome of one Drive request: a result object, or a throwable.
 */
package app.drive;

public interface DriveResultCallback {
    void onError(Throwable error);

    void onSuccess(Object result);
}
