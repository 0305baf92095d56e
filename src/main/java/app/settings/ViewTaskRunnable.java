package app.settings;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.obdezo.clipboard.ClippingActivity;
import com.obdezo.clipboard.OverlayPanel;
import com.obdezo.clipboard.SettingsActivity;

/**
 * One Runnable type serves many small posted tasks: kind picks the branch, and target must be the
 * type that branch casts to, or run() throws ClassCastException. The app makes kinds 0, 15, 16 and
 * 17; most other kinds were library runnables (see their cases).
 */
public final class ViewTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewTaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Long-press timer posted by CardLinkTouchListener when a span was pressed.
                CardLinkTouchListener listener = (CardLinkTouchListener) this.target;
                // Set before performLongClick so the ACTION_UP that follows does not also click
                // the pressed span.
                listener.longPressFired = true;
                listener.card.performLongClick();
                return;
            case 6: {
                // DialogFragment's dismiss runnable: the fragment hears that its dialog was
                // dismissed.
                DialogFragment dialogHost = (DialogFragment) this.target;
                Dialog dialog = dialogHost.getDialog();
                if (dialog != null) {
                    dialogHost.onDismiss(dialog);
                }
                return;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // Library runnables R8 merged here; each library posts its own copy, and nothing
                // in the app creates these kinds. Each one works on state its library keeps
                // private or package-private, so none can run here: 1 WorkManager's Worker
                // result future, 2 material's BottomSheetBehavior settling, 3 androidx.core's
                // AutoScrollHelper, 4 okhttp's TaskRunner queue, 5 customview's ViewDragHelper
                // idle state, 7 a Fragment transition runnable, 8 FragmentManager's pending
                // commits, 9 LiveData.postValue, 10 DrawerLayout's edge peek, 11 to 13
                // play-services-base's GoogleApiClient session and sign-out disconnect, 14
                // Glide's RequestManager lifecycle registration.
                throw new UnsupportedOperationException("library runnable " + this.kind + " runs in its library");
            case 15:
                ClippingActivity clippingActivity = (ClippingActivity) this.target;
                View view2 = clippingActivity.contentEdit;
                if (view2 == null) {
                    return;
                }
                if (clippingActivity.scrollView == null) {
                    return;
                }
                // Scrolls only while both views are attached and the edit field is still inside
                // the scroll view.
                if (!view2.isAttachedToWindow() || !clippingActivity.scrollView.isAttachedToWindow()
                        || !ClippingActivity.isDescendantOf(clippingActivity.scrollView, clippingActivity.contentEdit)) {
                    return;
                }
                // A failing setSelection is ignored so the scroll to the top still happens.
                try {
                    clippingActivity.contentEdit.setSelection(0);
                } catch (Throwable ignored) {
                }
                clippingActivity.scrollView.scrollTo(0, 0);
                return;
            case 16:
                OverlayPanel overlayPanel = (OverlayPanel) this.target;
                View bubbleView = overlayPanel.bubbleCard;
                // Fades the bubble to 60% opacity over 180 ms, and only while the panel is
                // minimized.
                if (bubbleView != null && overlayPanel.minimized) {
                    bubbleView.animate().alpha(0.6f).setDuration(180L).start();
                    return;
                }
                return;
            case 17:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.refreshOverlayPermission();
                settingsActivity.refreshSyncViews();
                settingsActivity.refreshProExpiry();
                // Reposts itself, so the three refreshes repeat every 60 s for as long as this
                // runnable stays queued on mainHandler.
                settingsActivity.mainHandler.postDelayed(this, 60000L);
                return;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            default:
                // More library runnables R8 merged here, which nothing in the app creates: 18
                // appcompat's ToolbarActionBar menu rebuild, 19 a shaded Guava reference-queue
                // cleaner (ads SDK), 20 Cronet's HttpEngine bridge, 21 an appcompat/material
                // dropdown popup, 22 a Toolbar menu runnable, 23 play-services-appset's ID expiry,
                // 24 TextInputLayout's end-icon restore, 25 RecyclerView's FastScroller hide, 26
                // ItemTouchHelper's auto-scroll, 27 StaggeredGridLayoutManager's gap check, and
                // the default Play Core loading panel. Their state is private to their libraries,
                // or the library is not in this build.
                throw new UnsupportedOperationException("library runnable " + this.kind + " runs in its library");
        }
    }
}
