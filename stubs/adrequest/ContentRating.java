// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: RequestConfiguration's
// MaxAdContentRating.
package adrequest;

public enum ContentRating {
    MAX_AD_CONTENT_RATING_UNSPECIFIED
}
