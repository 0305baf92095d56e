package promo;

import android.graphics.Bitmap;

/** One house-ad promo picked by FamilyPromoCache.pickPromo, shown in the settings screen. */
public final class PromoInfo {
    public String packageName;
    public String title;
    public String subtitle;
    public Bitmap icon;
    /** The vendor page (https only), or "" when the catalog gave none or an unaccepted one. */
    public String url;
}
