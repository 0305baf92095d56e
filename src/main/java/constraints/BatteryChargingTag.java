/*
 * Holds the WorkManager-prefixed log tag used when battery charging broadcasts are logged.
 */
package constraints;

import androidx.work.Logger;

public abstract class BatteryChargingTag {
    public static final String TAG = Logger.tagWithPrefix("BatteryChrgTracker");
}
