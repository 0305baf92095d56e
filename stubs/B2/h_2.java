// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its AdRequest.
package B2;

import android.os.Bundle;

import java.util.Map;
import java.util.Set;

/** An ad request. The stand-in never fills, so it keeps nothing of what it is given. */
public class h_2 {
    public h_2(String adUnitId, Set<String> keywords, String contentUrl, Map<String, String> customTargeting,
               Bundle extras, Set<String> categoryExclusions, Set<String> neighboringContentUrls,
               Map<Object, Bundle> adSourceExtras, String requestAgent) {
    }
}
