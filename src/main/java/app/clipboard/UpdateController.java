package app.clipboard;

import android.content.Context;

import com.obdezo.clipboard.MainActivity;

import modules.ContextModule;

import results.ResultLauncher;

import v3.DrawableCompatUtils;
import v3.UpdateComponent;
import v3.UpdateManager;

/**
 * Wraps the app update manager for an activity and records whether a downloaded update is waiting
 * to be installed.
 */
public final class UpdateController {
    public final UpdateManager appUpdateManager;
    public final ResultLauncher resultLauncher;

    public final InstallStateListener installStateListener;
    public boolean installReady;
    public final MainActivity activity;

    public UpdateController(MainActivity activity, ResultLauncher resultLauncher) {
        this.activity = activity;
        UpdateComponent component;
        // One shared UpdateComponent is built under the class lock and reused by every controller.
        // It uses the application context when there is one, else the activity.
        synchronized (DrawableCompatUtils.class) {
            if (DrawableCompatUtils.instance == null) {
                Context context = activity.getApplicationContext();

                if (context == null) {
                    context = activity;
                }
                ContextModule module = new ContextModule(context, 8, false);
                DrawableCompatUtils.instance = new UpdateComponent(module);
            }
            component = DrawableCompatUtils.instance;
        }
        UpdateManager mgr = (UpdateManager) component.managerProvider.get();
        this.appUpdateManager = mgr;

        this.resultLauncher = resultLauncher;

        this.installStateListener = new InstallStateListener(this);

    }
}
