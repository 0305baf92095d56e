package app.backup;

import Q4.A_2;
import Q4.C_2;
import Q4.D_2;
import Q4.s_2;
import Q4.v_2;
import Q4.w_2;
import Q4.y_2;

import R.H_2;
import R.Z_2;
import R.p_2;

import R2.l_2;

import S.o_2;

import l1.B_2;

import app.settings.DeviceIdentity;
import app.settings.AppState;

import app.drive.DriveFile;
import app.drive.DriveResponseHandler;
import app.drive.DriveResultCallback;
import app.drive.PurchaseQueryListener;
import app.drive.TaskDispatcher;

import app.clipboard2.ClipboardSession;

import app.sync.ClipboardActionTask;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.V_2;
import androidx.fragment.app.W_2;
import androidx.fragment.app.r_2;
import androidx.fragment.app.z_2;
import androidx.lifecycle.E_2;
import androidx.lifecycle.u_2;
import androidx.viewpager2.widget.ViewPager2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdezo.clipboard.ClippingActivity;
import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.ClippingTimerTask;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.database.GroupItem;
import com.obdezo.clipboard.GroupCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves many unrelated roles. kind picks the role and delegate holds the object that
 * role works on. Each method casts delegate to the type its role expects, so calling a method
 * meant for another kind throws ClassCastException.
 */
public class DriveBackupHandler implements p_2, Q4.d_2, F3.j_2, o_2, S2.a_2, W2.i,
        Y3.i, E_2, e.b_2, B2.f_2, GroupCallback, DriveResultCallback, d3.f_2, g5.b_2 {
    /**
     * Shared instance, created lazily by getInstance and never reset here.
     */
    public static DriveBackupHandler instance;

    // Selects which of the combined behaviours this instance provides.
    public final int kind;
    /**
     * The runtime type depends on kind and on which constructor ran.
     */
    public final Object delegate;

    public DriveBackupHandler(int i, Object delegate) {
        this.kind = i;
        this.delegate = delegate;
    }

    /**
     * Kinds 10, 12, 18 and 20 get their own containers. Every other kind gets a w_2 built from a
     * new v_2. The Drive request methods cast delegate to w_2, so they need an instance from this
     * default branch.
     */
    public DriveBackupHandler(int i) {
        this.kind = i;
        switch (i) {
            case 10:
                this.delegate = new S.g_2(this);
                break;
            case 12:
                this.delegate = new LinkedHashSet();
                break;
            case 18:
                this.delegate = new LinkedHashMap();
                break;
            case 20:
                this.delegate = new HashMap();
                break;
            default:
                v_2 builder = new v_2();
                this.delegate = new w_2(builder);
                break;
        }
    }

    /**
     * Kind 0 wraps the preference store. The store is opened before the first read. Sign-in
     * options are looked up only when a default account name is stored; a null or empty name skips
     * the lookup.
     */
    public DriveBackupHandler(Context context) {
        this.kind = 0;
        AppDatabaseManager p = AppDatabaseManager.create(context);
        this.delegate = p;
        p.open();
        String str = p.getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(str)) {
            String str2 = ((AppDatabaseManager) this.delegate).getString(AppDatabaseManager.keyFor("googleSignInOptions", str));
            if (str2 != null) {
                try {
                    GoogleSignInOptions.a(str2);
                } catch (JSONException e2) {
                    // Stored options that cannot be parsed are ignored.
                }
            }
        }
    }

    public DriveBackupHandler(Context context, GestureDetector.OnGestureListener listener) {
        this.kind = 8;
        this.delegate = new GestureDetector(context, listener, null);
    }

    public DriveBackupHandler(ViewGroup group) {
        this.kind = 26;
        this.delegate = group.getOverlay();
    }

    public DriveBackupHandler(TextView view) {
        this.kind = 27;
        this.delegate = new f0.g_2(view);
    }

    /**
     * Providers are tried in this fixed order, and any that are not installed are skipped. The
     * first provider that succeeds wins. If none are installed, or all fail, a
     * GeneralSecurityException is thrown; its cause is the first failure, or null when no provider
     * was present.
     */
    @Override
    public Object e(String s) throws GeneralSecurityException {
        String[] strArr = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 3; i++) {
            Provider provider = Security.getProvider(strArr[i]);
            if (provider != null) {
                arrayList.add(provider);
            }
        }
        Iterator it = arrayList.iterator();
        Exception exc = null;
        while (it.hasNext()) {
            try {
                return ((Y3.k_2) this.delegate).a(s, (Provider) it.next());
            } catch (Exception e) {
                if (exc == null) {
                    exc = e;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", exc);
    }

    /**
     * Acts only for a non-null value and when tab.d0 is set. The fragment's view becomes the
     * dialog's content view, so it must not already have a parent.
     */
    @Override
    public void c(Object o) {
        if ((u_2) o != null) {
            r_2 tab = (r_2) this.delegate;
            if (tab.d0) {
                View view = tab.L();
                if (view.getParent() != null) {
                    throw new IllegalStateException("DialogFragment can not be attached to a container view");
                }
                if (tab.h0 != null) {
                    if(V_2.K(3)){
                        Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + tab.h0);
                    }
                    tab.h0.setContentView(view);
                }
            }
        }
    }

    /**
     * Each kind applies insets to its own delegate. Every branch returns the insets unchanged.
     */
    @Override
    public Z_2 i(View view, Z_2 insets) {
        int i = 0;
        switch (this.kind) {
            case 1:
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.delegate;
                // Layout is requested only when the insets differ from the stored ones, so
                // repeated identical dispatches cost nothing.
                if (!Objects.equals(coordinatorLayout.n, insets)) {
                    coordinatorLayout.n = insets;
                    boolean z = insets.d() > 0;
                    coordinatorLayout.o = z;
                    // The layout skips drawing only when z is false and it has no background.
                    coordinatorLayout.setWillNotDraw(!z && coordinatorLayout.getBackground() == null);
                    if (!insets.a.k()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i2 = 0; i2 < childCount; i2++) {
                            View childAt = coordinatorLayout.getChildAt(i2);
                            WeakHashMap weakHashMap = H_2.a;
                            if (childAt.getFitsSystemWindows() && ((E.e_2) childAt.getLayoutParams()).a != null && insets.a.k()) {
                                break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return insets;
            case 5:
                AppBarLayout appBarLayout = (AppBarLayout) this.delegate;
                WeakHashMap weakHashMap2 = H_2.a;
                // The app bar keeps the insets only if it fits system windows; otherwise it stores
                // null.
                Z_2 appliedInsets = appBarLayout.getFitsSystemWindows() ? insets : null;
                if (!Objects.equals(appBarLayout.g, appliedInsets)) {
                    appBarLayout.g = appliedInsets;
                    if (appBarLayout.u == null || appBarLayout.getTopInset() <= 0) {
                        i = 1;
                    }
                    appBarLayout.setWillNotDraw(i != 0);
                    appBarLayout.requestLayout();
                }
                return insets;
            default:
                // The previous callback is removed before the new one is built. This keeps exactly
                // one callback on the sheet, tied to the latest insets.
                l_2 dialog = (l_2) this.delegate;
                R2.k_2 previousCallback = dialog.m;
                if (previousCallback != null) {
                    dialog.f.W.remove(previousCallback);
                }
                dialog.m = new R2.k_2(dialog.i, insets);
                dialog.m.e(dialog.getWindow());
                BottomSheetBehavior bottomSheetBehavior = dialog.f;
                R2.k_2 callback = dialog.m;
                ArrayList arrayList = bottomSheetBehavior.W;
                // The contains check prevents double registration if the same callback is added
                // again.
                if (!arrayList.contains(callback)) {
                    arrayList.add(callback);
                }
                return insets;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        e.a_2 result = (e.a_2) obj;
        V_2 fragmentManager = (W_2) this.delegate;
        // Launches are matched last-in, first-out. The most recent pending launch receives this
        // result.
        Q_2 launchedInfo = (Q_2) fragmentManager.F.pollLast();
        // With no pending launch, or no fragment for the stored id, the result is dropped with a
        // warning.
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String who = launchedInfo.a;
        z_2 fragment = fragmentManager.c.s(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
            return;
        }
        fragment.t(launchedInfo.b, result.a, result.b);
    }

    /**
     * Builds "prefix: HTTP code (reason) - message" from a Drive error body. For example, prefix
     * "Drive list failed", code 404, reason "notFound" and message "File not found" give "Drive
     * list failed: HTTP 404 (notFound) - File not found". Parts that are empty are left out. This
     * reads the response body.
     */
    public static IOException buildHttpError(C_2 response, String str) {
        String reason = "";
        String message = "";
        try {
            D_2 body = response.g;
            if (body != null) {
                String bodyText = body.v();
                if (!bodyText.isEmpty()) {
                    JSONObject error = new JSONObject(bodyText).optJSONObject("error");

                    if (error != null) {
                        message = error.optString("message", "");

                        JSONArray errors = error.optJSONArray("errors");
                        if (errors != null && errors.length() > 0) {
                            reason = errors.getJSONObject(0).optString("reason", "");
                        }
                    }
                }
            }
        } catch (Throwable th) {
             // On a parse failure the reason is cleared, but a message already read is kept.
             reason = "";
        }


        StringBuilder sb = new StringBuilder(str);
        sb.append(": HTTP ");
        sb.append(response.d);
        if (!reason.isEmpty()) {
            sb.append(" (");
            sb.append(reason);
            sb.append(")");
        }

        if (!message.isEmpty()) {
            sb.append(" - ");
            sb.append(message);
        }


        return new IOException(sb.toString());
    }




    /**
     * Returns null only for a null throwable. A null or empty message falls back to the class's
     * simple name, such as "IOException".
     */
    public static String getErrorMessage(Throwable th) {
        if (th == null) {
            return null;
        } else {
            String message = th.getMessage();
            if (message != null && !message.isEmpty()) {
                return message;
            }
            return th.getClass().getSimpleName();
        }
    }

    /**
     * Holds the application context, so no Activity passed in is retained by the shared instance.
     */
    public static synchronized DriveBackupHandler getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        DriveBackupHandler handler;
        synchronized (DriveBackupHandler.class) {
            handler = instance;
            if (handler == null) {
                handler = new DriveBackupHandler(applicationContext);
                instance = handler;
            }
        }
        return handler;
    }


    public void fetchUserInfo(String str, DriveResultCallback callback) {
        ClipboardSession session = new ClipboardSession();
        // Restricting fields to user keeps the response to the account details.
        session.setUrl("https://www.googleapis.com/drive/v3/about?fields=user");
        session.setHeader("Authorization", "Bearer " + str);
        session.useGet();
        y_2 request = session.build();
        ((w_2) this.delegate).b(request).f(new DriveResponseHandler(callback, 1));

    }

    /**
     * A remembered folder id is checked first (id and trashed state). Only when no id is stored
     * does it search by name.
     */
    public void findBackupFolder(String str, DriveResultCallback drivecallbackr) {
        SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
        String folderId = prefs.getString("pref_drive_folder_id", null);
        if (folderId != null) {
            PurchaseQueryListener listener = new PurchaseQueryListener(this, drivecallbackr, folderId, str);
            ClipboardSession session = new ClipboardSession();
            session.setUrl("https://www.googleapis.com/drive/v3/files/" + folderId + "?fields=id,trashed");
            session.setHeader("Authorization", "Bearer " + str);
            session.useGet();
            y_2 request = session.build();
            w_2 httpClient = (w_2) this.delegate;
            httpClient.b(request).f(new TaskDispatcher(0, listener));
            return;
        }
        searchBackupFolder(str, drivecallbackr);
    }

    public void searchBackupFolder(String str, DriveResultCallback drivecallbackr) {
        String url;
        try {
            // Matches folders with exactly this name that are not in the trash. The query is
            // URL-encoded because it contains quotes and spaces.
            String query = "mimeType='application/vnd.google-apps.folder' and name='" + "Clipboard+ Backups" + "' and trashed=false";
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            url = "https://www.googleapis.com/drive/v3/files?q=" + encodedQuery + "&fields=files(id,name)";
        } catch (Throwable th) {
            // An encoding failure goes to the callback, and no request is sent.
            drivecallbackr.onError(th);
            return;
        }

        ClipboardSession session = new ClipboardSession();
        session.setUrl(url);
        session.setHeader("Authorization", "Bearer " + str);
        session.useGet();

        y_2 request = session.build();
        w_2 httpClient = (w_2) this.delegate;
        httpClient.b(request).f(new A.c_2(this, drivecallbackr, str, 3));
    }

    /**
     * Creates the folder with no parent given. fields=id limits the reply to the new folder's id.
     * Any failure while building the request is reported to the callback instead of thrown.
     */
    public static void createBackupFolder(DriveBackupHandler handler, String str, DriveResultCallback callback) {

        try {
            String jsonStr = new JSONObject().put("name", "Clipboard+ Backups").put("mimeType", "application/vnd.google-apps.folder").toString();
            Pattern pattern = s_2.d;
            A_2 body = DeviceIdentity.g(jsonStr, v3.b_2.r("application/json; charset=utf-8"));
            ClipboardSession clipboardSession = new ClipboardSession();
            clipboardSession.setUrl("https://www.googleapis.com/drive/v3/files?fields=id");
            clipboardSession.setHeader("Authorization", "Bearer " + str);
            clipboardSession.method("POST", body);
            y_2 request = clipboardSession.build();
            w_2 httpClient = (w_2) handler.delegate;
            httpClient.b(request).f(new DriveResponseHandler(callback, 0));
        } catch (Throwable th) {
            callback.onError(th);
        }
    }

    /**
     * Upload finished. The temporary file is deleted on both success and error. The backup time is
     * stored in epoch milliseconds, and the account info is then refetched with the same token.
     */
    @Override
    public void onSuccess(Object obj) {
        DriveFile file = (DriveFile) obj;
        E.i companion = (E.i) this.delegate;
        ((File) companion.c).delete();
        AppState sm = AppState.getInstance();
        long j = System.currentTimeMillis();
        ((SharedPreferences) sm.store).edit().putLong("pref_drive_last_backup_at", j).apply();
        SettingsActivity activity = (SettingsActivity) companion.e;
        AppState settingsCallback = new AppState(20, this);
        String token = (String) companion.b_3;
        activity.driveSyncQueue.fetchUserInfo(token, settingsCallback);
    }

    @Override
    public void onError(Throwable th) {
        E.i companion = (E.i) this.delegate;
        ((File) companion.c).delete();
        // The error handler is given an action bound to the same token.
        SettingsActivity.handleDriveError((SettingsActivity) companion.e, th, new ActionRunnable(this, 13, (String) companion.b_3));
    }

    /**
     * Each result is handled on its own new thread, off the caller's thread.
     */
    @Override
    public void onGroupResult(GroupItem item, String text) {
        Thread thread;
        thread = new Thread(new ClipboardActionTask(this, text, item, 16));
        thread.start();
    }

    /**
     * Migrations are grouped by start version, with each group sorted by end version. Adding a
     * second migration for the same start and end replaces the first and logs a warning. A null
     * migration is rejected by the first check.
     */
    public void addMigration(y0.b_2 migration) {
        v4.h_2.e(migration, "migration");
        int startVersion = migration.startVersion;
        int endVersion = migration.endVersion;
        Object treeHashMap = ((LinkedHashMap) this.delegate).get(Integer.valueOf(startVersion));
        if (treeHashMap == null) {
            TreeMap treeMap2 = new TreeMap();
            ((LinkedHashMap) this.delegate).put(Integer.valueOf(startVersion), treeMap2);
            treeHashMap = treeMap2;
        }
        if (((TreeMap) treeHashMap).containsKey(Integer.valueOf(endVersion))) {
            StringBuilder builder = new StringBuilder().append("Overriding migration ").append(
                            ((TreeMap) treeHashMap).get(Integer.valueOf(endVersion)))
                    .append(" with ").append(migration);
            Log.w("ROOM", builder.toString());
        }
        ((TreeMap) treeHashMap).put(Integer.valueOf(endVersion), migration);
    }

    public S.f_2 getSpecForIndex(int i) {
        return null;
    }

    /**
     * Ad callbacks may arrive off the main thread, so the follow-up is posted to the activity's UI
     * thread. Code 1 marks failure and 0 marks a loaded ad.
     */
    @Override
    public void onAdFailedToLoad(final B2.s_2 loadAdError) {
        ClippingTimerTask timerTask = new ClippingTimerTask(this, 1);
        ((ClippingActivity) this.delegate).runOnUiThread(timerTask);
    }

    @Override
    public void onAdLoaded(Object o) {

        A2.c_2 ad = (A2.c_2) o;

        ClippingTimerTask timerTask = new ClippingTimerTask(this, 0);
        ((ClippingActivity) this.delegate).runOnUiThread(timerTask);
    }

    public boolean handleIntentResult(int i, int i2, Bundle bundle) {
        return false;
    }

    public S.f_2 getSpecForVersion(int i) {
        return null;
    }

    /**
     * Clears every preference while holding the store's lock. apply() writes to disk
     * asynchronously.
     */
    public synchronized void clearPreferences() {
        AppDatabaseManager db = (AppDatabaseManager) this.delegate;
        db.lock.lock();
        try {
            db.preferences.edit().clear().apply();
        } finally {
            db.lock.unlock();
        }
    }

    /**
     * Transport failures go straight to the callback without an HTTP status.
     */
    @Override
    public void onFailure(U4.j_2 call, final IOException iOException) {
        final AppState settingsManager = (AppState) delegate;
        settingsManager.onError(iOException);
    }

    /**
     * Turns a Drive file listing into DriveFile entries. When response.f() is false, the error
     * text is built from the body instead.
     */
    @Override
    public void onResponse(U4.j_2 call, C_2 response) {
        AppState settingsManager = (AppState) this.delegate;
        try {
            if (!response.f()) {
                IOException iOException = buildHttpError(response, "Drive list failed");
                settingsManager.onError(iOException);
            } else {
                D_2 body = response.g;
                if (body == null) {
                    settingsManager.onError(new IOException("Empty response"));
                } else {
                    JSONArray array = new JSONObject(body.v()).optJSONArray("files");
                    ArrayList<DriveFile> arrayList = new ArrayList<>();
                    // A reply without a files array yields an empty list and still counts as
                    // success.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject fileJson = array.getJSONObject(i);
                            String id = fileJson.optString("id");
                            String name = fileJson.optString("name");
                            try {
                                Long.parseLong(fileJson.optString("size", "0"));
                            } catch (Throwable e) {
                            }

                            // modifiedTime is read as an ISO-8601 instant. A missing or malformed
                            // value gives 0.
                            String modifiedTime = fileJson.optString("modifiedTime", "");
                            long ms = 0L;
                            if (!modifiedTime.isEmpty()) {
                                try {
                                    ms = Instant.parse(modifiedTime).toEpochMilli();
                                } catch (Throwable e2) {
                                    ms = 0L;
                                }
                            }
                            arrayList.add(new DriveFile(ms, id, name));
                        }
                    }
                    settingsManager.onSuccess(arrayList);
                }
            }
        } catch (Throwable th3) {
            // The response is closed on the error path too. A failure while closing is attached as
            // suppressed to the original error.
            try {
                response.close();
            } catch (Throwable th4) {
                try {
                    th3.addSuppressed(th4);
                } catch (Throwable th5) {
                    settingsManager.onError(th5);
                    return;
                }
            }
            settingsManager.onError(th3);
            return;
        }
        // If closing fails after onSuccess, the callback also receives onError.
        try {
            response.close();
        } catch (Throwable th) {
            settingsManager.onError(th);
        }
    }

    @Override
    public boolean b(View view) {
        switch (this.kind) {
            case 6:
                int i2 = ((ViewPager2) view).getCurrentItem();
                // Steps back one page, only while r is set. The action is always reported as
                // handled.
                if (((ViewPager2) ((E.i) this.delegate).e).r) {
                    ((ViewPager2) ((E.i) this.delegate).e).c(i2 - 1);
                }
                return true;
            default:
                // Returns whether the view was dismissed. Only a dismissible view is moved, faded
                // and reported to the listener.
                boolean dismissible = ((SwipeDismissBehavior) this.delegate).w(view);
                if (dismissible) {
                    WeakHashMap weakHashMap = H_2.a;
                    boolean z = view.getLayoutDirection() == 1;
                    int i = 1;
                    SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.delegate;
                    int i3 = swipeDismissBehavior.e;
                    // The view slides left (-width) when e is 0 under right-to-left layout or e is
                    // 1 under left-to-right; otherwise it slides right. For example, a width of
                    // 300 with e 0 in left-to-right layout moves it +300.
                    if (i3 != 0 || !z) {
                        if (i3 != 1 || z) {
                            i = 0;
                        }
                    }
                    int width = (i != 0 ? -1 : 1) * view.getWidth();
                    view.offsetLeftAndRight(width);
                    view.setAlpha(0.0f);
                    B_2 listener = swipeDismissBehavior.b;
                    if (listener != null) {
                        listener.q(view);
                    }
                }
                return dismissible;
        }
    }

    /**
     * Opens a new stream on every call. Closing the returned channel also closes that stream.
     */
    @Override
    public FileChannel h() throws FileNotFoundException {
        final FileInputStream stream = new FileInputStream((File) this.delegate);
        return stream.getChannel();
    }

    @Override
    public void a(Closeable closeable, Throwable e1, Throwable e2) {
        // Nothing happens when both arguments are the same throwable. If the reflective call
        // fails, e2 is logged as a warning instead.
        if (e1 != e2) {
            try {
                ((Method) this.delegate).invoke(e1, e2);
            } catch (Throwable throwable) {
                F3.h_2.a.log(Level.WARNING, "Suppressing exception thrown when closing " + closeable, e2);
            }
        }
    }
}
