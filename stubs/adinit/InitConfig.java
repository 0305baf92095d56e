// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its InitializationConfig.
package adinit;

import android.os.Bundle;

import adrequest.RequestSettings;

/** The SDK's start-up settings. The stand-in keeps nothing of them. */
public final class InitConfig {
    public InitConfig(String applicationId, RequestSettings requestSettings, Bundle extras) {
    }
}
