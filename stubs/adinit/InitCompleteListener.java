// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its
// OnAdapterInitializationCompleteListener.
package adinit;

/** Told once the SDK's start-up has finished. The stand-in has no adapter status to pass. */
public interface InitCompleteListener {
    void onAdapterInitializationComplete();
}
