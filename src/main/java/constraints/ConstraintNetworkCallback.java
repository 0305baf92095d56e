package constraints;

import androidx.work.Logger;
import androidx.work.impl.constraints.trackers.NetworkStateTracker24;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * callbackType selects the behaviour and decides how owner is cast. A wrong pairing fails with
 * ClassCastException on the first callback.
 */
public final class ConstraintNetworkCallback extends ConnectivityManager.NetworkCallback {

    // Selects which callback behaviour this instance implements; owner is cast accordingly.
    public final int callbackType;
    public final Object owner;

    public ConstraintNetworkCallback(int callbackType, Object obj) {
        this.callbackType = callbackType;
        this.owner = obj;
    }

    @Override
    public void onAvailable(final Network network) {
        switch (this.callbackType) {
            case 2:
                // Types 1 and 2 were ads SDK network monitors (R8 merged them here). The SDK is
                // not served and nothing in the app creates these types; its stand-in (stubs/)
                // never fills and watches no network, so they record nothing.
                break;
            case 3:
                // A library connectivity monitor (most likely Glide's, whose monitor class is
                // package-private) that reported availability on the main thread: true here,
                // false from onLost's default branch. The library runs its own copy and nothing
                // in the app creates this type.
                throw new UnsupportedOperationException("library connectivity monitor");
            // Types 0 and 1 ignore onAvailable. They react to capability changes and losses
            // instead.
            default:
                super.onAvailable(network);
                break;
        }
    }

    @Override
    public void onCapabilitiesChanged(final Network network, final NetworkCapabilities capabilities) {
        switch (this.callbackType) {
            case 0:
                // WorkManager's NetworkStateTracker24: its connectivity manager is private, and
                // readSystemState reads the active network's state through it.
                Logger.get().debug(NetworkStates.TAG, "Network capabilities changed: " + capabilities);
                ((NetworkStateTracker24) owner).setState(((NetworkStateTracker24) owner).readSystemState());
                break;
            case 1:
            case 2:
                // Ads SDK network monitors; see onAvailable.
                break;
            default:
                super.onCapabilitiesChanged(network, capabilities);
                break;
        }
    }

    @Override
    public final void onLost(final Network network) {
        switch (this.callbackType) {
            case 0:
                Logger.get().debug(NetworkStates.TAG, "Network connection lost");
                ((NetworkStateTracker24) owner).setState(((NetworkStateTracker24) owner).readSystemState());
                break;
            case 1:
            case 2:
                // Ads SDK network monitors; see onAvailable.
                break;
            // This also covers type 3, pairing its true notification from onAvailable.
            default:
                throw new UnsupportedOperationException("library connectivity monitor");
        }
    }
}
