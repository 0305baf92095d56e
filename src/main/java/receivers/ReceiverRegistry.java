package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

/**
 * Static helpers for receivers, resources and closing: the app's own broadcast receivers are
 * registered as not exported, so only this app (and the system) can reach them.
 */
public final class ReceiverRegistry {
    private ReceiverRegistry() {
    }

    /** Registers a receiver that other apps cannot send to. Returns the sticky intent, if any. */
    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** The color state list of a resource id, themed by the context. */
    public static ColorStateList getColorStateList(Context context, int resourceId) {
        return ContextCompat.getColorStateList(context, resourceId);
    }

    /**
     * Closes after a failure: an exception from close() is added to cause as suppressed, so the
     * caller can rethrow cause. With a null cause the close exception is thrown.
     */
    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) return;
        if (cause == null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }
}
