// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its RequestConfiguration.
package adrequest;

import java.util.List;

/** The global request settings. The stand-in keeps nothing of them. */
public final class RequestSettings {
    public RequestSettings(ContentRating maxAdContentRating, List<String> testDeviceIds, TagSetting tagSetting) {
    }
}
