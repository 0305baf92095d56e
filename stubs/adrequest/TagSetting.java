// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: RequestConfiguration's
// tag-for-child-directed / under-age setting.
package adrequest;

public enum TagSetting {
    DEFAULT
}
