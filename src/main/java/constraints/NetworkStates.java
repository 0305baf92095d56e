/*
 * Builds a WorkManager NetworkState snapshot from a ConnectivityManager. Connected and roaming
 * come from the active NetworkInfo, validated from the active network's capabilities, and metered
 * from the manager.
 */
package constraints;

import androidx.work.Logger;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.NetworkApi21;
import androidx.work.impl.utils.NetworkApi23;

public abstract class NetworkStates {

    public static final String TAG = Logger.tagWithPrefix("NetworkStateTracker");

    public static final NetworkState getActiveNetworkState(ConnectivityManager connectivityManager) {
        boolean validated = false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean notRoaming = true;
        // A null active NetworkInfo means not connected.
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        // A SecurityException is logged and leaves validated false, and a state is still returned.
        try {
            NetworkCapabilities networkCapabilities = NetworkApi21.getNetworkCapabilitiesCompat(connectivityManager, NetworkApi23.getActiveNetworkCompat(connectivityManager));
            if (networkCapabilities != null) {
                // 16: NetworkCapabilities.NET_CAPABILITY_VALIDATED
                validated = NetworkApi21.hasCapabilityCompat(networkCapabilities, 16);
            }
        } catch (SecurityException e) {
            Logger.get().error(TAG, "Unable to validate active network", e);
        }
        boolean metered = connectivityManager.isActiveNetworkMetered();
        // Having no active network also counts as roaming. For example, a null NetworkInfo yields
        // connected false and notRoaming false.
        if (activeNetworkInfo == null || activeNetworkInfo.isRoaming()) {
            notRoaming = false;
        }
        return new NetworkState(connected, validated, metered, notRoaming);
    }
}
