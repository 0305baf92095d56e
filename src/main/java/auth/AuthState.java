package auth;

/** The stored Drive sign-in flags of the "drive_auth" preferences, as DriveAuth reads them. */
public final class AuthState {
    public final boolean signedIn;
    public final boolean consented;
    /** The account may be used to share a pro entitlement with other devices. */
    public final boolean proShare;
    public final int version;

    public AuthState(boolean signedIn, boolean consented, boolean proShare, int version) {
        this.signedIn = signedIn;
        this.consented = consented;
        this.proShare = proShare;
        this.version = version;
    }
}
