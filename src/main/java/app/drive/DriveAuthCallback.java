package app.drive;

/**
 * Callback for delivering results from {@link DriveAuthManager#fetchToken} and
 * {@link DriveAuthManager#requestAuthorization}.
 */
public interface DriveAuthCallback {
    /** Authorization token obtained. */
    void onToken(String accessToken);
    /**
     * Carries no token, unlike onToken.
     */
    void onSuccess();
    /**
     * Authorization failed, e.g. with an {@link IllegalStateException} when the
     * manager is not attached to an activity.
     */
    void onError(Throwable e);
    /**
     * Carries no cause, unlike onError.
     */
    void onCancel();
}
