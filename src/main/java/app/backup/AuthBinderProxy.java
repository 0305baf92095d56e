/*
 * Hands a binder and a descriptor string to its Play services superclass constructor.
 */
package app.backup;

import android.os.IBinder;

public final class AuthBinderProxy extends com.google.android.gms.internal.auth.zza {

    public AuthBinderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str);

    }
}
