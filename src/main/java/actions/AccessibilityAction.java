/*
 * Lets screen readers open and close a HelpActivity section. The node info offers collapse or
 * expand depending on the activity's whyOpen flag, and performing either action calls setWhyOpen.
 * The owner must be a HelpActivity, since both methods cast it.
 */
package actions;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import com.obdezo.clipboard.HelpActivity;

/**
 * Accessibility delegate of a collapsible header. Kind 3 (the only one in use) is the "why"
 * header of HelpActivity: screen readers get expand or collapse, following HelpActivity.whyOpen.
 */
public final class AccessibilityAction extends AccessibilityDelegateCompat {
    public final int kind;
    public final Object owner;

    public AccessibilityAction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        HelpActivity activity = (HelpActivity) owner;
        // Only the action that changes the current state is offered, read from whyOpen each time
        // the node is built.
        info.addAction(activity.whyOpen ? AccessibilityActionCompat.ACTION_COLLAPSE : AccessibilityActionCompat.ACTION_EXPAND);
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        HelpActivity activity = (HelpActivity) owner;
        if (action == AccessibilityNodeInfoCompat.ACTION_EXPAND || action == AccessibilityNodeInfoCompat.ACTION_COLLAPSE) {
            // Expand passes true and collapse passes false; returning true marks the action as
            // handled.
            activity.setWhyOpen(action == AccessibilityNodeInfoCompat.ACTION_EXPAND);
            return true;
        }
        // Other actions, such as click or focus, keep the default delegate behaviour.
        return super.performAccessibilityAction(host, action, args);
    }
}
