/*
 * Routes taps on the overlay panel's views to panel actions, chosen by an integer code fixed at
 * construction, so one listener class serves every button. Each branch reads or changes views and
 * flags owned by the OverlayPanel it was given. The collapse and expand branches also persist the
 * minimized flag through OverlayPanel.saveMinimized. Most branches call hideDismissButton first,
 * so an open dismiss button closes whatever else is tapped. Codes with no case fall to default,
 * which opens the unlock flow for panel.pendingPassType when that field is set.
 */
package com.obdezo.clipboard;

import android.view.View;

import app.drive.DriveAuth;
import app.events.BackgroundTask;
import app.settings.AppState;

/**
 * Consolidated OnClickListener for OverlayPanel.
 * Each instance handles one specific panel action.
 */
public final class ClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: values 0 through 15 each have a case, and any other value
     * reaches default.
     */
    public final int action;
    /**
     * Every branch, default included, dereferences this panel, so it must be non-null.
     */
    public final OverlayPanel panel;

    public ClickListener(OverlayPanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // Toggles the dismiss button. A visible one is hidden; otherwise the count label
                // and page-up button are refreshed before it is shown. When dismissButton is null,
                // nothing happens.
                if (panel.dismissButton != null) {
                    if (panel.dismissButton.getVisibility() == View.VISIBLE) {
                        panel.hideDismissButton();
                    } else {
                        if (panel.countLabel != null) {
                            // The label text depends on whether search is open at the moment of
                            // the tap.
                            panel.countLabel.setText(panel.isSearchVisible()
                                    ? R.string.search_your_clips
                                    : R.string.search_hint);
                        }
                        if (panel.pageUpButton != null) {
                            // Page-up stays GONE unless the user has access and Drive consent is
                            // given. An exception from either check also leaves it GONE.
                            int vis = android.view.View.GONE;
                            try {
                                if (AppState.getInstance().hasAccess() && DriveAuth.isConsented(panel.appContext)) {
                                    vis = android.view.View.VISIBLE;
                                }
                            } catch (Throwable ignored) {}
                            panel.pageUpButton.setVisibility(vis);
                        }
                        panel.dismissButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case 1: {
                panel.hideDismissButton();
                // The toast uses the application context, and BackgroundTask code 9 runs on a new
                // thread named sync-now-panel, off the UI thread.
                android.content.Context appCtx = panel.appContext.getApplicationContext();
                android.widget.Toast.makeText(appCtx, R.string.toast_sync_now, android.widget.Toast.LENGTH_SHORT).show();
                new Thread(new BackgroundTask(appCtx, 9),
                        "sync-now-panel").start();
                break;
            }
            case 2: {
                panel.hideDismissButton();
                // Collapses the panel and persists minimized=true. Case 6 repeats this after
                // logging.
                panel.minimize();
                OverlayPanel.saveMinimized(true);
                break;
            }
            case 3: {
                panel.hideDismissButton();
                try {
                    // Stops the overlay service, swallowing any failure so the tap cannot crash
                    // the panel.
                    OverlayService.stop(panel.appContext);
                } catch (Throwable ignored) {}
                break;
            }
            case 4: {
                // The counterpart of cases 2 and 6: expands the panel and persists
                // minimized=false.
                panel.expand();
                OverlayPanel.saveMinimized(false);
                break;
            }
            case 5: {
                // Takes the same steps as case 3.
                panel.hideDismissButton();
                try {
                    OverlayService.stop(panel.appContext);
                } catch (Throwable ignored) {}
                break;
            }
            case 6: {
                panel.hideDismissButton();
                // Differs from case 2 only by this analytics event.
                Analytics.logUse("panel_collapse_btn");
                panel.minimize();
                OverlayPanel.saveMinimized(true);
                break;
            }
            case 7: {
                panel.closeSearch();
                break;
            }
            case 8: {
                panel.hideDismissButton();
                // Unlike case 1, this uses panel.appContext as it is, without converting it to the
                // application context.
                android.content.Context appCtx = panel.appContext;
                // A failure while collapsing or launching is swallowed, so the panel state after
                // an error depends on where it was thrown.
                try {
                    // The panel is collapsed before launching. FLAG_ACTIVITY_NEW_TASK is required
                    // to start an activity from a non-activity context, and CLEAR_TOP reuses an
                    // existing MainActivity in that task.
                    panel.minimizeIfExpanded();
                    android.content.Intent intent = new android.content.Intent(appCtx, MainActivity.class);
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                            | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from_panel", true);
                    appCtx.startActivity(intent);
                } catch (Throwable ignored) {}
                break;
            }
            case 9: {
                panel.hideDismissButton();
                // Toggles search: when search is open it closes, otherwise search mode is entered.
                if (panel.isSearchVisible()) {
                    panel.closeSearch();
                } else if (!panel.isSearchVisible()) {
                    panel.searching = true;
                    if (panel.hintView != null) panel.hintView.setVisibility(android.view.View.GONE);
                    if (panel.searchBox != null) {
                        panel.searchBox.setVisibility(android.view.View.VISIBLE);
                        // Clears any earlier query, so each search session starts empty.
                        panel.searchBox.setText("");
                    }
                    if (panel.searchIcon != null) panel.searchIcon.setVisibility(android.view.View.VISIBLE);
                    if (panel.moveIcon != null) panel.moveIcon.setVisibility(android.view.View.GONE);
                    if (panel.clipAdapter != null) {
                        panel.clipAdapter.notifyDataSetChanged();
                    }
                    panel.updateAutoSaveRow();
                    panel.updateTip();
                    // Make panel focusable for keyboard
                    try {
                        android.view.WindowManager.LayoutParams lp =
                                panel.layoutParams();
                        lp.flags &= ~android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard, and ADJUST_NOTHING keeps
                        // the overlay window from resizing around it.
                        lp.softInputMode = android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
                        // The changed flags take effect only once pushed through updateViewLayout.
                        // If this throws, search stays visible but the window keeps its previous
                        // focus flags.
                        panel.windowManager.updateViewLayout(panel.panelView, lp);
                    } catch (Throwable ignored) {}
                    // OverlayTask code 11 is posted to the search box, so it runs later on the UI
                    // thread, after this click handler returns.
                    if (panel.searchBox != null) panel.searchBox.post(new OverlayTask(panel, 11));
                }
                break;
            }
            case 10: {
                panel.hideDismissButton();
                Analytics.logUse("panel_save");
                // Logs the save event and calls acquireFocus(false) without touching pendingShow.
                panel.acquireFocus(false);
                break;
            }
            case 11: {
                panel.hideDismissButton();
                Analytics.logUse("panel_save_row");
                // Differs from case 10 only in its analytics event and in setting pendingShow
                // before acquireFocus(false).
                panel.pendingShow = true;
                panel.acquireFocus(false);
                break;
            }
            case 12: {
                Analytics.log("panel", "a", "tip_ok");
                ((android.content.SharedPreferences) AppState.getInstance().store).edit().putInt("panel_tip_state", 2).apply();
                panel.updateTip();
                // OverlayTask code 9 is posted to the card, so it runs after the tip update has
                // been queued on the UI thread.
                if (panel.panelCard != null) panel.panelCard.post(new OverlayTask(panel, 9));
                break;
            }
            case 13: {
                Analytics.log("panel", "a", "tip_autosave");
                ((android.content.SharedPreferences) AppState.getInstance().store).edit().putInt("panel_tip_state", 2).apply();
                panel.updateTip();
                if (panel.panelCard != null) panel.panelCard.post(new OverlayTask(panel, 9));
                // Collapses before launching the intro activity, matching case 8.
                panel.minimizeIfExpanded();
                AutoSaveIntroActivity.launch(panel.appContext, "panel");
                break;
            }
            case 14: {
                // Cases 14 and 15 differ only in the boolean passed to openUnlock.
                panel.openUnlock("overlay", false);
                break;
            }
            case 15: {
                panel.openUnlock("overlay", true);
                break;
            }
            default: {
                // Copied to a local variable so the null check and the call see the same value.
                final String pt = panel.pendingPassType;
                if (pt != null) panel.openUnlock(pt, false);
                break;
            }
        }
    }
}
