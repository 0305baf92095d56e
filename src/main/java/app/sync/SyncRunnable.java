/*
 * Runs one of six deferred tasks chosen by mode, casting the four Object fields to different types
 * in each branch. Mode 0 rewrites local group and clip uids to match a peer's records and reports
 * how many changed. Mode 1 reschedules a WorkManager work. Modes 2 and 4 check that an activity is
 * still usable before passing the held objects on. Mode 3 shows a loaded thumbnail or frees it,
 * and any other mode restores a legacy backup. A mode paired with fields of the wrong types fails
 * with ClassCastException inside run().
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.obdezo.clipboard.ActivityFlagSupplier;
import com.obdezo.clipboard.BackupProgressListener;
import com.obdezo.clipboard.ClippingViewHolder;
import com.obdezo.clipboard.HelpActivity;
import com.obdezo.clipboard.HelpBannerAdListener;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.MainActivityBooleanSupplier;
import com.obdezo.clipboard.PanelReturnAdListener;
import com.obdezo.clipboard.database.BackupTransfer;
import com.obdezo.clipboard.database.ClippingDao;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupDao;
import com.obdezo.clipboard.database.GroupItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class SyncRunnable implements Runnable {

    /**
     * Selects the branch in run(). The typed constructor fixes it to 4, the generic one takes it
     * as given, and any value outside 0–4 reaches the backup-restore default.
     */
    public final int mode;

    /**
     * Its role depends on mode: the int[] that receives the count (0), the scheduler list (1), an
     * activity (2 and 4), the thumbnail key (3) or the BackupTransfer (default).
     */
    public final Object target;

    /**
     * The DatabaseManager (0), the work id (1), the object compared with the activity's adView
     * (2), the view holder (3), the H2.a_2 object (4) or the Context (default).
     */
    public final Object holder;

    /**
     * The peer clip list (0), the Configuration (1), the argument passed to it.d (2), the Bitmap
     * (3), the supplier whose activity is checked (4) or the backup File (default).
     */
    public final Object data;

    /**
     * The peer group list (0), the WorkDatabase (1), the FrameLayout given to the listener (2),
     * the ClippingItem (3), the SharedPreferences (4) or the progress listener (default).
     */
    public final Object extra;

    public SyncRunnable(MainActivity target, H2.a_2 holder, ActivityFlagSupplier flagSupplier,
            MainActivityBooleanSupplier data, SharedPreferences extra) {
        this.mode = 4;
        this.target = target;
        this.holder = holder;
        this.data = data;
        this.extra = extra;
    }

    public SyncRunnable(Object target, Object holder, Object data, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.holder = holder;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void run() {
        Object target = this.target;
        Object extra = this.extra;
        Object data = this.data;
        Object holder = this.holder;
        switch (this.mode) {
            case 0:
                DatabaseManager databaseManager = (DatabaseManager) holder;
                ClippingDao clippingDao = databaseManager.clippingDao;
                GroupDao groupDao = databaseManager.groupDao;
                List<GroupItem> local = groupDao.getAllForSync();
                int changed = 0;
                // Adopt the peer's uid for local groups whose name matches a group unknown locally
                if (!local.isEmpty() && !((ArrayList) extra).isEmpty()) {
                    // These are the uids already present locally. A peer uid found here is never
                    // adopted, so two local groups cannot end up sharing a uid.
                    HashSet<String> existingGroupUids = new HashSet<>();
                    for (GroupItem g : local) {
                        existingGroupUids.add(g.getUid());
                    }

                    // Maps a lowercased name to a peer uid. Locale.ROOT keeps the match
                    // case-insensitive whatever the device locale is. If two peer groups share a
                    // name, the later one in the list wins.
                    HashMap<String, String> peerUidByName = new HashMap<>();
                    Iterator it = ((ArrayList) extra).iterator();

                    while (it.hasNext()) {
                        ClipGroup cg = (ClipGroup) it.next();
                        if (!cg.deleted && !cg.uid.isEmpty() && !cg.name.isEmpty() && !existingGroupUids.contains(cg.uid)) {
                            String nameKey = cg.name != null ? cg.name.toLowerCase(Locale.ROOT) : "";
                            peerUidByName.put(nameKey, cg.uid);
                        }
                    }

                    if (!peerUidByName.isEmpty()) {
                        for (GroupItem g : local) {
                            if (!g.isDeleted() && g.getName() != null && !g.getName().isEmpty()) {
                                String nameKey = g.getName() != null ? g.getName().toLowerCase(Locale.ROOT) : "";
                                // The key is removed rather than read, so each peer uid goes to at
                                // most one local group. For example, local "Work" with uid a and
                                // peer "work" with uid b share the key "work", and the local group
                                // takes b.
                                String peerUid = peerUidByName.remove(nameKey);
                                if (peerUid != null && !peerUid.equals(g.getUid()) && !existingGroupUids.contains(peerUid)) {
                                    String oldUid = g.getUid();
                                    g.setUid(peerUid);
                                    groupDao.update(g);
                                    // Clips pointing at the old group uid are moved to the new one
                                    // so they stay in the group. The clip list is read again for
                                    // each group that takes a uid.
                                    for (ClippingItem clip : clippingDao.getAllForSync()) {
                                        if (clip != null && oldUid.equals(clip.getGroupUid())) {
                                            clip.setGroupUid(peerUid);
                                            clippingDao.update(clip);
                                        }
                                    }
                                    // Updating the set stops later groups in this loop from taking
                                    // the same peer uid.
                                    existingGroupUids.remove(oldUid);
                                    existingGroupUids.add(peerUid);
                                    changed++;
                                }
                            }
                        }
                    }
                }

                // This is read after the group pass, so each clip's group uid already reflects any
                // adopted group uids, which the text key below depends on.
                List<ClippingItem> localClips = clippingDao.getAllForSync();
                int clipsChanged = 0;
                // Adopt the peer's uid for local clips with the same image hash or group and text
                if (!localClips.isEmpty() && !((ArrayList) data).isEmpty()) {
                    HashSet<String> existingClipUids = new HashSet<>();
                    for (ClippingItem c : localClips) {
                        existingClipUids.add(c.getUid());
                    }

                    // Maps a match key to a peer uid. Unlike the group map, the first peer clip
                    // with a given key wins. An image hash takes precedence over text, so an image
                    // clip is never matched by its text.
                    HashMap<String, String> peerUidByKey = new HashMap<>();
                    Iterator it = ((ArrayList) data).iterator();

                    while (it.hasNext()) {
                        ClipItem cp = (ClipItem) it.next();
                        if (cp.deleted || cp.uid.isEmpty() || existingClipUids.contains(cp.uid)) {
                            continue;
                        }

                        String matchKey;
                        if (cp.imageSha256 != null && !cp.imageSha256.isEmpty()) {
                            matchKey = "img:" + cp.imageSha256;
                        } else if (cp.content != null && !cp.content.isEmpty()) {
                            // Joining the group uid to the content means the same text in
                            // different groups does not match. For example, group b with content
                            // "hi" gives the key "txt:b hi".
                            matchKey = "txt:" + cp.groupUid + " " + cp.content;
                        } else {
                            matchKey = null;
                        }

                        if (matchKey != null && !peerUidByKey.containsKey(matchKey)) {
                            peerUidByKey.put(matchKey, cp.uid);
                        }
                    }

                    if (!peerUidByKey.isEmpty()) {
                        for (ClippingItem c : localClips) {
                            if (!c.isDeleted()) {
                                String matchKey;
                                // The local key is built the same way as the peer key, so equal
                                // records produce equal strings.
                                if (!c.getImageSha256().isEmpty()) {
                                    matchKey = "img:" + c.getImageSha256();
                                } else {
                                    String content = c.getContent();
                                    if (content != null && !content.isEmpty()) {
                                        matchKey = "txt:" + c.getGroupUid() + " " + content;
                                    } else {
                                        matchKey = null;
                                    }
                                }

                                if (matchKey != null) {
                                    // Removing the key pairs each peer uid with at most one local
                                    // clip.
                                    String peerUid = peerUidByKey.remove(matchKey);
                                    if (peerUid != null
                                            && !peerUid.equals(c.getUid())
                                            && !existingClipUids.contains(peerUid)) {
                                        // The set is updated around the uid change so that no
                                        // later local clip can adopt this peer uid.
                                        existingClipUids.remove(c.getUid());
                                        c.setUid(peerUid);
                                        clippingDao.update(c);
                                        existingClipUids.add(peerUid);
                                        clipsChanged++;
                                    }
                                }
                            }
                        }
                    }
                }

                // The sum of group and clip changes is this branch's only output, stored in
                // element 0 of the int[] target.
                int totalChanged = changed + clipsChanged;
                ((int[]) target)[0] = totalChanged;
                return;
            case 1:
                // WorkManager's rescheduling after a work ran (Schedulers.registerRescheduling):
                // every scheduler drops the work, then the eligible work is scheduled again.
                List list = (List) target;
                // The same list is passed to Schedulers.schedule below, so the schedulers that
                // cancel the work are the ones that schedule it again.
                for (Scheduler scheduler : (List<Scheduler>) list) {
                    scheduler.cancel(((WorkGenerationalId) holder).getWorkSpecId());
                }
                Configuration config = (Configuration) data;
                Schedulers.schedule(config, (WorkDatabase) extra, list);
                return;
            case 2:
                HelpActivity helpActivity = (HelpActivity) target;
                // Nothing happens for an activity that is finishing or destroyed.
                if (helpActivity.isFinishing() || helpActivity.isDestroyed()) {
                    return;
                }
                A2.b_2 socialReadinessAdView = helpActivity.adView;
                A2.b_2 it = (A2.b_2) holder;
                // Only load into the ad view the activity still shows
                if (it !=  socialReadinessAdView) {
                    return;
                }
                // The listener receives the activity and the FrameLayout held in extra.
                HelpBannerAdListener helpBannerAdListener = new HelpBannerAdListener(helpActivity, (FrameLayout) extra);
                it.d((A2.e_2) data, helpBannerAdListener);
                return;
            case 3:
                String string = (String) target;
                Bitmap bitmap = (Bitmap) data;
                // A null key skips display and goes straight to releasing the bitmap.
                if (string != null) {
                    ClippingViewHolder holder2 = (ClippingViewHolder) holder;
                    Object string2 = holder2.thumbnailView.getTag();
                    // The holder may have been rebound to another item meanwhile
                    if (string.equals(string2)) {
                        ClippingItem clip = (ClippingItem) extra;
                        // The text is hidden and the
                        // placeholder and label are shown.
                        holder2.textView.setVisibility(View.GONE);
                        holder2.placeholderView.setVisibility(View.VISIBLE);
                        TextView textView = holder2.secondaryLabel;
                        textView.setVisibility(View.VISIBLE);
                        holder2.thumbnailView.setImageBitmap(bitmap);
                        String string3 = clip.getImageInfoSummary();
                        // An empty summary is shown as a dash so the label is never blank.
                        if (string3.isEmpty()) {
                            string3 = "—";
                        }
                        textView.setText(string3);
                        return;
                    }
                }
                // Reached when the key is null or the holder now shows another item. The bitmap is
                // not displayed here, so it is recycled unless that has already been done.
                if (bitmap.isRecycled()) {
                    return;
                }
                bitmap.recycle();
                return;
            case 4:
                MainActivity mainActivity = (MainActivity) target;
                // Stops if the activity is finishing or destroyed or MainActivity.isProUser() is
                // true. Stops next if the supplier's activity is not resumed and focused.
                if (mainActivity.isFinishing() || mainActivity.isDestroyed() || MainActivity.isProUser()) {
                    return;
                }
                if (!MainActivity.isResumedAndFocused(((MainActivityBooleanSupplier) data).activity)) {
                    return;
                }
                // The listener receives the activity and the SharedPreferences held in extra.
                PanelReturnAdListener panelReturnAdListener = new PanelReturnAdListener(mainActivity, (SharedPreferences) extra);
                H2.a_2 panelReturnAd = (H2.a_2) holder;
                // The listener is set on the ad before it is shown on the activity.
                panelReturnAd.setAdEventCallback(panelReturnAdListener);
                panelReturnAd.show(mainActivity);
                return;
            default:
                // Any mode other than 0–4 lands here.
                Context context = (Context) holder;
                File file = (File) data;
                BackupProgressListener backupProgressListener = (BackupProgressListener) extra;
                BackupTransfer backupTransfer = (BackupTransfer) target;
                // Throws NullPointerException when target is null, even though the restore call
                // below is static.
                backupTransfer.getClass();
                try {
                    BackupTransfer.restoreLegacyClipper(context, file, backupProgressListener);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
        }
    }
}
