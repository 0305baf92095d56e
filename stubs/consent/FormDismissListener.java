// Stand-in for the UMP consent SDK, which is not served here: its OnConsentFormDismissedListener.
package consent;

/** Told when a consent or privacy-options form is gone; the error is null when there was none. */
public interface FormDismissListener {
    void handleFormError(FormError formError);
}
