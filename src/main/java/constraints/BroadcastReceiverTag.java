/*
 * Holds a WorkManager-prefixed log tag string as a shared constant.
 */
package constraints;

import androidx.work.Logger;

public abstract class BroadcastReceiverTag {
    public static final String TAG = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
}
