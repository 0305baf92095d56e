package constraints;

import androidx.work.Logger;

/**
 * Log tag shared by constraint trackers.
 */
public abstract class ConstraintTrackerTag {
    public static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
}
