/*
 * Holds the WorkManager-prefixed log tag used when battery-low and battery-okay broadcasts are
 * logged.
 */
package constraints;

import androidx.work.Logger;

public abstract class BatteryNotLowTag {
    public static final String TAG = Logger.tagWithPrefix("BatteryNotLowTracker");
}
