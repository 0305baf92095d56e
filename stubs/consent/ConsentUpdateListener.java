// Stand-in for the UMP consent SDK, which is not served here: its OnConsentInfoUpdateSuccessListener.
package consent;

public interface ConsentUpdateListener {
    void onConsentUpdated();
}
