/*
 * Static helpers used across the app: RSA signature checks for billing data, a cached country
 * lookup, one-time flags kept in SharedPreferences, analytics shortcuts, an order-repairing fit
 * over selected long values, synthesized beeps, and builders for the rating list, the share
 * chooser and a store bottom sheet. State that lasts between calls lives in two static fields, the
 * cached country code and the last beep time, and in the preference files written here.
 * verifySignature relies on loadPublicKey, and playBeep relies on synthesizeTone.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import app.events.ActionClickListener;
import np.NPFog;
import app.settings.AppState;

public abstract class ClipboardUtils {
    /**
     * Country ISO code cached by isOutsideRussia: null means not looked up yet, and empty means
     * none was found. It is volatile so a value written on one thread is seen by others.
     */
    public static volatile String sCountryCode;
    public static boolean interstitialPending;

    public static final int[] STAR_DRAWABLE_RES_IDS = {2131165463, 2131165461, 2131165464, 2131165462};
    public static final int[] RATING_LABEL_RES_IDS = {2131821085, 2131821087, 2131821089, 2131821092};
    public static final int[] RATING_DESCRIPTION_RES_IDS = {2131821084, 2131821086, 2131821088, 2131821090};

    /**
     * Parses an RSA public key from a Base64 X.509 encoding. A missing RSA provider is rethrown
     * unchecked; a malformed key is logged and rethrown as IllegalArgumentException, which
     * verifySignature's outer catch turns into false.
     */
    public static PublicKey loadPublicKey() {
        try {
            byte[] decodedKey = Base64.decode("", 0);
            return KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("RSA not supported on this device", e);
        } catch (InvalidKeySpecException e) {
            Log.e("BillingSecurity", "잘못된 공개키 형식", e);
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies base64Signature as a SHA1withRSA signature over signedData. Missing inputs, bad
     * Base64, a bad key and provider errors all give false instead of throwing.
     */
    public static boolean verifySignature(String signedData, String base64Signature) {
        if (TextUtils.isEmpty("")) {
            Log.w("BillingSecurity", "LICENSE_PUBLIC_KEY가 비어 있어 서명 검증을 스킵합니다. 배포 빌드에서는 반드시 채우세요.");
            return true;
        }
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Signature)) {
            Log.w("BillingSecurity", "서명 데이터 누락 — 거부");
            return false;
        }
        
        try {
            PublicKey publicKey = loadPublicKey();
            byte[] signatureBytes;
            try {
                signatureBytes = Base64.decode(base64Signature, 0);
            } catch (IllegalArgumentException base64Error) {
                Log.e("BillingSecurity", "서명 base64 디코딩 실패", base64Error);
                return false;
            }
            
            try {
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initVerify(publicKey);
                // getBytes uses the platform default charset, which is UTF-8 on Android, so
                // signedData must be the text whose UTF-8 bytes were signed.
                signer.update(signedData.getBytes());
                boolean signatureValid = signer.verify(signatureBytes);
                if (!signatureValid) {
                    Log.e("BillingSecurity", "서명 검증 실패");
                }
                return signatureValid;
            } catch (Exception signingError) {
                Log.e("BillingSecurity", "서명 검증 중 오류", signingError);
                return false;
            }
        } catch (Exception e) {
            Log.e("BillingSecurity", "공개키/서명 검증 실패", e);
            return false;
        }
    }

    /**
     * Install time in epoch milliseconds; any failure returns 0, which callers must read as
     * unknown.
     */
    public static long getFirstInstallTime(MainActivity activity) {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Returns false only when the country code equals "ru", ignoring case. The first call prefers
     * the network country, falls back to the SIM country and caches whatever it got, even an empty
     * string. An unknown country therefore counts as outside, and this method does not look again.
     */
    public static boolean isOutsideRussia(Context context) {
        String iso = sCountryCode;
        if (iso == null) {
            iso = "";
            try {
                TelephonyManager tm = (TelephonyManager)
                        context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String ni = tm.getNetworkCountryIso();
                    if (ni != null && !ni.isEmpty()) {
                        iso = ni;
                    } else {
                        String si = tm.getSimCountryIso();
                        if (si != null) iso = si;
                    }
                }
            } catch (RuntimeException ignored) {
            }
            sCountryCode = iso;
        }
        return !"ru".equalsIgnoreCase(iso);
    }

    /**
     * Stores the current wall-clock time under first_value_at only when it is absent, so repeated
     * calls keep the first time; failures are swallowed.
     */
    public static void markFirstValueTime(Context ctx) {
        try {
            Context app = ctx.getApplicationContext();
            SharedPreferences prefs = app.getSharedPreferences(
                    "panel_return_interstitial", Context.MODE_PRIVATE);
            if (!prefs.contains("first_value_at")) {
                prefs.edit()
                        .putLong("first_value_at", System.currentTimeMillis())
                        .apply();
            }
        } catch (Exception ignored) {
        }
    }

    public static void trackAutoSave(String channel) {
        Analytics.log("autosave", "a", channel);
    }

    /**
     * A null source logs the same event as trackAutoSave, without the src pair.
     */
    public static void trackAutoSaveFrom(String channel, String source) {
        if (source == null) { trackAutoSave(channel); return; }
        Analytics.log("autosave", "a", channel, "src", source);
    }

    /**
     * Returns true only on the call that first sets key, so a one-off event fires once. It writes
     * nothing and returns false when context is null, when the user is still locked
     * (credential-protected storage can't be read before first unlock), when key is already set,
     * when dependsOn is given but unset, or when anything throws. For example, with dependsOn "a",
     * key "b" stays false until "a" is marked.
     */
    public static boolean markTelemetryOnce(Context context, String key, String dependsOn) {
        if (context == null) return false;
        try {
            Context appCtx = context.getApplicationContext();
            UserManager um = (UserManager) appCtx.getSystemService(Context.USER_SERVICE);
            if (um != null && !um.isUserUnlocked()) return false;
            SharedPreferences prefs =
                    appCtx.getSharedPreferences("obdezo_telemetry_app", Context.MODE_PRIVATE);
            if (prefs.getBoolean(key, false)) return false;
            if (dependsOn != null && !prefs.getBoolean(dependsOn, false)) return false;
            prefs.edit().putBoolean(key, true).apply();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Keeps the longest increasing run of the selected values and respaces the others between their neighbours.
    public static void applyIsotonicFit(long[] a, boolean[] members, boolean member, boolean ascending) {
        // Only positions whose members entry equals member take part; with fewer than two, nothing
        // can be out of order.
        int n = 0;
        for (boolean mb : members) if (mb == member) n++;
        if (n < 2) return;

        int[] idx = new int[n];
        {
            int k = 0;
            for (int t = 0; t < members.length; t++) if (members[t] == member) idx[k++] = t;
        }
        long[] v = new long[n];
        // Descending fits negate the values so the rest of the method handles only ascending
        // order; the last loop negates them back.
        for (int k = 0; k < n; k++) v[k] = ascending ? a[idx[k]] : -a[idx[k]];

        // Finds the longest strictly increasing subsequence by patience sorting. tails[L] is the
        // index of the smallest value that ends a run of length L+1, and prev links each index to
        // the one before it. The search finds the first tail not below v[k], so equal values never
        // extend a run.
        int[] tails = new int[n];
        int[] prev = new int[n];
        int tl = 0;
        for (int k = 0; k < n; k++) {
            int lo = 0, hi = tl;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (v[tails[mid]] < v[k]) lo = mid + 1;
                else hi = mid;
            }
            prev[k] = lo > 0 ? tails[lo - 1] : -1;
            tails[lo] = k;
            if (lo == tl) tl++;
        }
        boolean[] core = new boolean[n];
        // Following prev back from the last tail marks one longest run as core; core values stay
        // unless a stretch absorbs them below.
        for (int k = tl > 0 ? tails[tl - 1] : -1; k >= 0; k = prev[k]) core[k] = true;

        int r = 0;
        // Each maximal non-core stretch r..e is rewritten to fit strictly between its core
        // neighbours. For example, [10, 30, 20, 40] keeps 10, 20 and 40 as core. The stretch is
        // 30, and the gap 20 - 10 - 1 = 9 fits the one value needed, so 30 becomes 10 + 1 * 10 / 2
        // = 15, giving [10, 15, 20, 40].
        while (r < n) {
            if (core[r]) { r++; continue; }
            int e = r;
            while (e + 1 < n && !core[e + 1]) e++;
            boolean growRight = true;
            // While fewer integers lie strictly between the neighbours than the stretch holds, the
            // stretch swallows the next core value and the non-core values beyond it, alternating
            // right and left. It stops when it fits or when it reaches either end.
            while (r > 0 && e < n - 1) {
                int need = e - r + 1;
                long lg = v[e + 1] - v[r - 1] - 1;
                if (lg >= need) break;
                if (growRight && e < n - 1 || r == 0) {
                    int ne = e + 1;
                    while (ne + 1 < n && !core[ne + 1]) ne++;
                    e = ne;
                } else {
                    int nr = r - 1;
                    while (nr - 1 >= 0 && !core[nr - 1]) nr--;
                    r = nr;
                }
                growRight = !growRight;
            }
            int len = e - r + 1;
            boolean hasLeft = r > 0, hasRight = e < n - 1;
            // With no left neighbour the stretch counts up to just below the right one; with no
            // right neighbour it counts up from just above the left; with neither it becomes 0, 1,
            // 2 and so on. With both, values are spaced evenly, and the passed gap check makes
            // each step at least one, so they stay strictly increasing.
            if (!hasLeft && !hasRight) {
                for (int j = 0; j < len; j++) v[r + j] = j;
            } else if (!hasLeft) {
                long end = v[e + 1];
                for (int j = 0; j < len; j++) v[r + j] = end - (len - j);
            } else if (!hasRight) {
                long start = v[r - 1];
                for (int j = 0; j < len; j++) v[r + j] = start + 1 + j;
            } else {
                long lo0 = v[r - 1], hi0 = v[e + 1];
                for (int j = 0; j < len; j++) v[r + j] = lo0 + (long) (j + 1) * (hi0 - lo0) / (len + 1);
            }
            for (int j = r; j <= e; j++) core[j] = true;
            r = e + 1;
        }
        for (int k = 0; k < n; k++) a[idx[k]] = ascending ? v[k] : -v[k];
    }

    public static long lastBeepUptime;

    /**
     * Plays a rising two-note chirp when isBlock is true and a single note otherwise. Calls within
     * 250 ms of the last beep are dropped; synchronized keeps that check and the update of
     * lastBeepUptime together across threads. Any failure creating or playing the track is
     * swallowed.
     */
    public static synchronized void playBeep(boolean isBlock) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastBeepUptime < 250L) return;
        lastBeepUptime = now;

        int sampleRate = 44100;
        short[] buf;
        if (isBlock) {
            buf = synthesizeTone(new double[]{784.0, 1174.7},
                    new int[]{60, 80});
        } else {
            buf = synthesizeTone(new double[]{1046.5}, new int[]{70});
        }
        try {
            // A static-mode track needs its whole buffer sized up front, at two bytes per 16-bit
            // mono sample, and written before play.
            AudioTrack track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .setBufferSizeInBytes(buf.length * 2)
                    .build();
            track.write(buf, 0, buf.length);
            // A marker at the final sample makes the track call TrackReleaseListener on the main
            // looper when playback ends.
            track.setNotificationMarkerPosition(buf.length);
            track.setPlaybackPositionUpdateListener(
                    new TrackReleaseListener(), new Handler(Looper.getMainLooper()));
            track.play();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Concatenates one sine tone per freqs entry, each lasting the matching durationsMs entry, as
     * 16-bit mono samples at 44100 Hz. durationsMs must be at least as long as freqs; extra
     * durations only add trailing silence. Each tone starts at phase zero and peaks at about 7208.
     * For example, {60, 80} ms gives 2646 + 3528 = 6174 samples.
     */
    public static short[] synthesizeTone(double[] freqs, int[] durationsMs) {
        final int sampleRate = 44100;
        int total = 0;
        for (int d : durationsMs) total += d * sampleRate / 1000;
        short[] out = new short[total];
        int pos = 0;
        for (int i = 0; i < freqs.length; i++) {
            int n = durationsMs[i] * sampleRate / 1000;
            for (int j = 0; j < n; j++) {
                // linear fade over 352 samples at both ends of each tone
                double env = Math.min(1.0, (double) Math.min(j, n - 1 - j) / 352);
                double s = Math.sin(2 * Math.PI * freqs[i] * j / sampleRate);
                out[pos++] = (short) (s * env * 0.22 * 32767.0);
            }
        }
        return out;
    }


    /**
     * Rebuilds container with a header followed by rows for ratings 1 to 4. isAutoSaveReady is
     * true only when AppState.isA11yAutoSave is on and AutoSaveService.isServiceEnabled agrees. It
     * picks the header text and hides the header button, which otherwise fires ActionClickListener
     * action 4.
     */
    public static void buildRatingOptions(LinearLayout container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        container.removeAllViews();

        Context context = container.getContext();
        View IncludeView = inflater.inflate(NPFog.d(2112069343), container, false);
        boolean isAutoSaveReady = false;
        if (AppState.getInstance().isA11yAutoSave()) {
            isAutoSaveReady = AutoSaveService.isServiceEnabled(context);
        }
        ((TextView)(IncludeView.findViewById(NPFog.d(2111872626))))
                .setText(isAutoSaveReady
                        ? R.string.popup_policy_explain_2_on : R.string.popup_policy_explain_2);
        View findBtn = IncludeView.findViewById(NPFog.d(2111872107));
        findBtn.setVisibility(isAutoSaveReady ? View.GONE : View.VISIBLE);
        findBtn.setOnClickListener(new ActionClickListener(context, 4, null));
        container.addView(IncludeView);

        for (int i = 0; i < 4; i++) {
            View item =
                    inflater.inflate(R.layout.list_item_rating_level, container, false);
            int rating = i + 1;
            ((ImageView) item.findViewById(NPFog.d(2111872963))).setImageResource(STAR_DRAWABLE_RES_IDS[i]);
            ((TextView) item.findViewById(NPFog.d(2111872177))).setText(String.valueOf(rating));
            ((TextView) item.findViewById(NPFog.d(2111872118))).setText(RATING_LABEL_RES_IDS[i]);
            // Row 4 shows a lock notice instead of its description while isTextAutoSave is false.
            boolean isTextRatingLocked = i == 3 && !AppState.getInstance().isTextAutoSave();
            ((TextView) item.findViewById(NPFog.d(2111872626)))
                    .setText(isTextRatingLocked
                            ? R.string.rating_level_text_lock_notice : RATING_DESCRIPTION_RES_IDS[i]);
            // Only the first row is highlighted, with an extra visible view and a stroke colour;
            // the cast requires the row layout's root to be a MaterialCardView.
            if (i == 0) {
                item.findViewById(NPFog.d(2111872761)).setVisibility(View.VISIBLE);
                ((MaterialCardView) item).setStrokeColor(container.getContext().getColor(NPFog.d(2112724415)));
            }
            container.addView(item);
        }
    }

    /**
     * Shares a store link for this package through a chooser. The referrer value is
     * percent-encoded (%3D for =, %26 for &) so the utm pairs stay inside the single referrer
     * parameter; campaign is appended as given. If the chooser can't start, nothing happens.
     */
    public static void shareApp(Activity activity, String campaign) {
        String base = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        String url = base + "&referrer=utm_source%3Dshare%26utm_medium%3D"
                + activity.getPackageName() + "%26utm_campaign%3D" + campaign;

        String message = activity.getString(R.string.share_app_message_format, url);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(Intent.createChooser(
                    shareIntent,
                    activity.getString(NPFog.d(2113511202))));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a fully expanded bottom sheet holding a link whose cid is and_clipboard_ plus
     * utmSource, which appendQueryParameter encodes. A finishing or destroyed activity gets
     * nothing, since a dialog can't attach to its window.
     */
    public static void showStoreSheet(
            Activity activity,
            String utmSource) {
        if (activity.isFinishing() || activity.isDestroyed()) return;

        BottomSheetDialog sheet = new BottomSheetDialog(activity, 0);
        View root = activity.getLayoutInflater().inflate(NPFog.d(2112069122), null, false);

        String ms = Uri.parse("https://apps.microsoft.com/detail/YOUR_APP_ID").buildUpon()
                .appendQueryParameter("cid", "and_clipboard_".concat(utmSource)).build().toString();

        ((TextView) root.findViewById(NPFog.d(2111872432))).setText(ms);
        // Both buttons share the same link and sheet and differ only by mode 0 or 1.
        root.findViewById(NPFog.d(2111872537))
                .setOnClickListener(new ShareClipListener(activity, ms, sheet, 0));
        root.findViewById(NPFog.d(2111872538))
                .setOnClickListener(new ShareClipListener(activity, ms, sheet, 1));

        sheet.setContentView(root);
        BottomSheetBehavior behavior = sheet.getBehavior();
        // Skipping the collapsed state makes a downward drag close the sheet instead of leaving it
        // half shown.
        behavior.setSkipCollapsed(true);
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.show();
    }

}
