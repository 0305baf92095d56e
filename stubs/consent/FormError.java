// Stand-in for the UMP consent SDK, which is not served here: its FormError.
package consent;

/** An error of a consent or privacy-options form. */
public final class FormError {
    public final int code;
    public final String message;

    public FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "code " + code + ": " + message;
    }
}
