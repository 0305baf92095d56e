package app.clipboard;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

import com.obdezo.clipboard.Analytics;

/**
 * Registered while a flexible update downloads. Once the download is complete the controller
 * marks the install as ready; TaskRunnable case 0 completes it when the app leaves the foreground.
 */
public final class InstallStateListener implements InstallStateUpdatedListener {
    public final UpdateController controller;

    public InstallStateListener(UpdateController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            controller.installReady = true;
            Analytics.log("upd", "a", "downloaded");
        }
    }
}
