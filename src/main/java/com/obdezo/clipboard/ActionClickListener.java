/*
 * Handles three kinds of click in one class, chosen by taskType. Kinds 0 and 1 both copy a
 * clipping through the overlay panel and flash the row; any other kind dismisses a settings card.
 * The owner, payload and anchor fields are plain Objects that onClick casts to the types its
 * branch expects. Whoever builds the listener must pair each taskType with matching objects, or
 * the cast fails at click time.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.view.View;

import com.obdezo.clipboard.database.ClippingItem;

import np.NPFog;

/**
 * Click handler for the copy buttons of a clipping row and for dismissing the settings card.
 */
public final class ActionClickListener
        implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 or 1 for a clipping row, anything else for the settings
     * card.
     */
    public final int taskType;
    public final Object owner;
    public final Object payload;
    public final Object anchor;

    public ActionClickListener(Object owner, Object payload, Object anchor, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
        this.anchor = anchor;
    }

    @Override
    public final void onClick(View view) {
        Object anchor = this.anchor;
        Object payload = this.payload;
        Object owner = this.owner;

        switch (taskType) {
            case 0:
                ClippingViewHolder holder = (ClippingViewHolder) anchor;
                ClippingAdapter2 ownerLambda0 = (ClippingAdapter2) owner;
                ClippingItem currentCheckTask = (ClippingItem) payload;
                // The panel is reached through the adapter's callbacks target. The copy happens
                // first, then the row's click area is flashed as feedback.
                OverlayPanel targetClass = (OverlayPanel) ownerLambda0.callbacks.target;
                OverlayPanel.copyClip(targetClass, currentCheckTask);
                ownerLambda0.flashForeground(holder.rowClickArea);
                break;
            case 1:
                ClippingViewHolder holder1 = (ClippingViewHolder) anchor;
                ClippingAdapter2 clipAdapter = (ClippingAdapter2) owner;
                ClippingItem clip = (ClippingItem) payload;
                OverlayPanel accOverlay = (OverlayPanel) clipAdapter.callbacks.target;
                OverlayPanel.copyClip(accOverlay, clip);
                clipAdapter.flashForeground(holder1.rowClickArea);
                break;
            default:
                // The dismissal is stored under card_dismissed with apply(), which writes in the
                // background. The card passed as anchor is then hidden, and the fallback card and
                // the view looked up by id are shown only if they exist.
                SettingsActivity typ1Act = (SettingsActivity) owner;
                ((SharedPreferences) payload).edit().putBoolean("card_dismissed", true).apply();
                ((View) anchor).setVisibility(View.GONE);
                if (typ1Act.fallbackCard != null)
                    typ1Act.fallbackCard.setVisibility(View.VISIBLE);
                View pill = typ1Act.findViewById(NPFog.d(2111872613));
                if (pill != null) {
                    pill.setVisibility(View.VISIBLE);
                }
        }
    }
}
