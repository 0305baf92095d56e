/*
 * Binder interface with two callbacks: one for a received Status, one for a failed one.
 */
package app.backup;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
    void onStatusReceived(Status status);
    void onStatusFailed(Status status);
}
