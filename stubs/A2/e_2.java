// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its BannerAdRequest.
package A2;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A banner request. The stand-in never fills, so it keeps nothing of what it is given. */
public final class e_2 {
    public e_2(String adUnitId, Set<String> keywords, String contentUrl, Map<String, String> customTargeting,
               Bundle extras, Set<String> categoryExclusions, Set<String> neighboringContentUrls,
               Map<Object, Bundle> adSourceExtras, String requestAgent, a_2 adSize, List<a_2> adSizes,
               Object nativeOptions, boolean manualImpressions) {
    }
}
