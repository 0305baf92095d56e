/*
 * Holds the WorkManager-prefixed log tag used when storage low and storage OK broadcasts are
 * logged.
 */
package constraints;

import androidx.work.Logger;

public abstract class StorageNotLowTag {
    public static final String TAG = Logger.tagWithPrefix("StorageNotLowTracker");
}
