/*
 * Marker interface; it adds nothing beyond IInterface.
 */
package app.common;

import android.os.IInterface;

public interface RemoteInterface extends IInterface {
}
