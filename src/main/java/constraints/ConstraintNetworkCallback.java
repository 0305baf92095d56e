package constraints;

import threads.MainThread;

import coroutines.Launcher;
import coroutines.Scope;

import work.Logger;

import ads_mobile_sdk.d22;
import ads_mobile_sdk.e22;
import ads_mobile_sdk.e32;
import ads_mobile_sdk.f22;
import ads_mobile_sdk.g22;
import ads_mobile_sdk.i22;
import ads_mobile_sdk.p22;
import ads_mobile_sdk.xu0;
import ads_mobile_sdk.zj;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import coroutinecontext.EmptyContext;

import stdlib.DurationHelpers;

import time.TimeUnits;

import callbacks.AvailabilityNotifier;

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
                p22 monitor = (p22) this.owner;
                // The time is read from elapsedRealtime when the callback arrives, not when the
                // launched task runs. The clock is monotonic, so wall-clock changes do not skew
                // it.
                long timestamp = DurationHelpers.toDuration(SystemClock.elapsedRealtime(), TimeUnits.MILLISECONDS);
                xu0.a(new d22(timestamp, network, 0));
                Scope scope = monitor.b_3;
                e22 task = new e22(monitor, timestamp, network, null);
                Launcher.launch(scope, EmptyContext.INSTANCE, null, new zj(task, null), 2);
                break;
            case 3:
                // Availability is reported on the main thread: true here, false from onLost's
                // default branch.
                AvailabilityNotifier notifier = new AvailabilityNotifier(this, true);
                MainThread.handler().post(notifier);
                break;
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
                Logger.get().debug(NetworkStates.TAG, "Network capabilities changed: " + capabilities);
                ((NetworkStateTracker) owner).setState(NetworkStates.getActiveNetworkState(((NetworkStateTracker) owner).connectivityManager));
                break;
            case 1:
                // Network and capabilities are written together under e32's monitor, so readers
                // synchronised on it always see a matching pair.
                synchronized ((e32) owner) {
                    ((e32) owner).d = network;
                    ((e32) owner).c = capabilities;
                }
                break;
            case 2:
                p22 monitor = (p22) owner;
                long timestamp = DurationHelpers.toDuration(SystemClock.elapsedRealtime(), TimeUnits.MILLISECONDS);
                xu0.a(new f22(timestamp, network, capabilities));
                Scope scope = monitor.b_3;
                g22 task = new g22(monitor, timestamp, network, capabilities, null);
                Launcher.launch(scope, EmptyContext.INSTANCE, null, new zj(task, null), 2);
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
                ((NetworkStateTracker) owner).setState(NetworkStates.getActiveNetworkState(((NetworkStateTracker) owner).connectivityManager));
                break;
            case 1:
                synchronized ((e32) owner) {
                    // Only the network currently recorded is cleared. Losing any other network
                    // leaves d and c as they are.
                    if (network.equals(((e32) owner).d)) {
                        ((e32) owner).d = null;
                        ((e32) owner).c = null;
                    }
                }
                break;
            case 2:
                p22 monitor = (p22) owner;
                long timestamp = DurationHelpers.toDuration(SystemClock.elapsedRealtime(), TimeUnits.MILLISECONDS);
                xu0.a(new d22(timestamp, network, 1));
                i22 task = new i22(0, timestamp, monitor, null);
                Scope scope = monitor.b_3;
                Launcher.launch(scope, EmptyContext.INSTANCE, null, new zj(task, null), 2);
                break;
            // This also covers type 3, pairing its true notification from onAvailable.
            default:
                AvailabilityNotifier notifier = new AvailabilityNotifier(this, false);
                MainThread.handler().post(notifier);
                break;
        }
    }
}
