/*
 * Turns one tap in the clipping options sheet into work for the list screen, keyed by the action
 * code fixed at construction. For clipping rows it walks callback.owner, a ClipListAdapter, to its
 * clipHost fragment. It then either calls that fragment directly or queues a task on
 * App.getDatabaseManager(), so most actions finish after the sheet has closed. Actions 3 and 5
 * call confirmDelete for any kind, and only action 4 serves kinds other than 8.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.GroupItem;

import java.io.File;
import java.util.ArrayList;

import app.sync.DeleteRequest;

/**
 * Single click listener for the items of {@link ClipOptionsSheet}, parameterized by action.
 * Each action hands the item to the sheet's callback and then dismisses the sheet.
 *
 * <ul>
 *   <li><b>2</b> - Share the clipping</li>
 *   <li><b>6</b> - Open the clipping</li>
 *   <li><b>7</b> - View the clipping</li>
 *   <li><b>8</b> - Edit the clipping</li>
 *   <li>other - Toggle the pinned state</li>
 * </ul>
 */
public final class ClippingMenuListener implements View.OnClickListener {

  /**
   * Chosen once per entry. Values 0 through 8 each have a branch, and any other value falls to the
   * pin branch.
   */
  public final int action;
  /**
   * The sheet this listener belongs to. Its callback is read at click time, not captured in the
   * constructor.
   */
  public final ClipOptionsSheet fragment;

  public ClippingMenuListener(ClipOptionsSheet fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Every case dismisses the sheet, even when callback is null. Most cases act only when
    // callback.kind is 8, with c cast to ClipListAdapter and b to ClippingItem.
    switch (action) {
      case 0:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              ClipListAdapter adapterx = (ClipListAdapter) fragment.callback.owner;
              ClippingsFragment fragmentx = adapterx.clipHost;

              // Mode 1 of ItemActionTask is queued on the database manager instead of running
              // here, so the click returns before it completes.
              App.getDatabaseManager().execute(
                  new ItemActionTask(
                      fragmentx,
                      (ClippingItem) fragment.callback.item,
                      1));

              break;
          }
        }

        fragment.dismiss();

        return;

      case 1:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              ClipListAdapter adapter6 = (ClipListAdapter) fragment.callback.owner;
              ClippingsFragment fragment6 = adapter6.clipHost;
              Activity host6 = fragment6.getActivity();
              // Printing runs only while the host is a live MainActivity. A null ctx6 skips it.
              if (host6 instanceof MainActivity && !host6.isFinishing() && !host6.isDestroyed()) {
                ArrayList<ClippingItem> temp6 = new ArrayList<>();

                temp6.add((ClippingItem) fragment.callback.item);

                Context ctx6 = fragment6.getContext();
                if (ctx6 != null && !temp6.isEmpty()) {
                  // Mode 10 is the list form of DeleteRequest and takes a context. Cases 2, 7 and
                  // 8 use mode 8 with one item and a consumer.
                  App.getDatabaseManager().execute(new DeleteRequest(fragment6, temp6, ctx6, 10));
                }
              }

              break;
          }
        }

        fragment.dismiss();

        return;

      case 2:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              ClipListAdapter adapter1 = (ClipListAdapter) fragment.callback.owner;
              ClippingsFragment fragment1 = adapter1.clipHost;
              ClippingItem temp1 = (ClippingItem) fragment.callback.item;
              Activity host1 = fragment1.getActivity();
              if (host1 instanceof MainActivity && !host1.isFinishing() && !host1.isDestroyed()) {
                try {
                  Intent intent = new Intent(Intent.ACTION_SEND);
                  // Image clippings with a stored path are shared as a file stream. Everything
                  // else, including an image whose path is null, goes through ShareIntentConsumer
                  // on a queued mode-8 DeleteRequest.
                  if (temp1.isImage() && temp1.getImagePath() != null) {
                    File file = new File(temp1.getImagePath());
                    // A file missing on disk breaks out of the inner switch, so nothing is shared
                    // but the sheet is still dismissed.
                    if (!file.exists()) break;
                    // FileProvider throws IllegalArgumentException unless a provider with the
                    // authority packageName + ".fileprovider" covers this file, and the catch
                    // below drops that error silently.
                    Uri uri = FileProvider.getUriForFile(host1, host1.getPackageName() + ".fileprovider", file);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Without this flag the receiving app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fragment1.startActivity(Intent.createChooser(intent, fragment1.getString(R.string.copy_text)));
                  } else {
                    ShareIntentConsumer consumer = new ShareIntentConsumer(fragment1, intent);
                    // The intent has only ACTION_SEND set here; ShareIntentConsumer receives it
                    // with fragment1 when the queued request runs.
                    App.getDatabaseManager().execute(
                        new DeleteRequest(fragment1, temp1, consumer, 8));
                  }
                } catch (Exception e) {
                  // Sharing failures are ignored.
                }
              }
              break;
          }
        }

        fragment.dismiss();

        return;

      case 3:
        if (fragment.callback != null) {
          // Cases 3 and 5 both only call callback.confirmDelete().
          fragment.callback.confirmDelete();
        }

        fragment.dismiss();

        return;

      case 4:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              break;
            // For non-clipping rows, owner is taken as a GroupDialogHost and item as a GroupItem.
            // A clipping row (kind 8) gets no rename.
            default:
              GroupDialogHost groupDialogHost =
                  (GroupDialogHost) fragment.callback.owner;
              groupDialogHost.fragment.showRenameDialog((GroupItem) fragment.callback.item);

              break;
          }
        }

        fragment.dismiss();

        return;

      case 5:
        if (fragment.callback != null) {
          fragment.callback.confirmDelete();
        }

        fragment.dismiss();

        return;

      case 6:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              ClipListAdapter adapter9 = (ClipListAdapter) fragment.callback.owner;

              // Opening needs no database step, so clipHost is called directly during the click.
              adapter9.clipHost.openClipping(
                  (ClippingItem) fragment.callback.item);

              break;
          }
        }

        fragment.dismiss();

        return;

      case 7:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              ClipListAdapter adapter2 = (ClipListAdapter) fragment.callback.owner;
              ClippingsFragment fragment2 = adapter2.clipHost;
              // An existing fragment tagged "View Clipping" skips the request, so repeated taps do
              // not open a second viewer.
              if (fragment2.requireActivity().getSupportFragmentManager().findFragmentByTag("View Clipping") != null) break;
              ClipMode temp2 = ClipMode.VIEW;
              ClippingItem temp3 = (ClippingItem) fragment.callback.item;
              // A null item also skips, before any task is queued.
              if (temp3 == null) break;
              ViewCallback callback2 = new ViewCallback(fragment2, temp2, temp3);
              // ViewCallback carries the VIEW mode and the item, and it is the consumer for the
              // queued mode-8 request.
              App.getDatabaseManager().execute(new DeleteRequest(fragment2, temp3, callback2, 8));
              break;
          }
        }
        fragment.dismiss();
        return;

      case 8:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              ClipListAdapter adapter = (ClipListAdapter) fragment.callback.owner;
              ClippingsFragment fragment3 = adapter.clipHost;
              // Same guard as action 7, keyed on the "Edit Clipping" tag, with EDIT mode below.
              if (fragment3.requireActivity().getSupportFragmentManager().findFragmentByTag("Edit Clipping") != null) break;
              ClipMode requestType3 = ClipMode.EDIT;
              ClippingItem temp3 = (ClippingItem) fragment.callback.item;
              if (temp3 == null) break;
              ViewCallback callback3 = new ViewCallback(fragment3, requestType3, temp3);
              App.getDatabaseManager().execute(new DeleteRequest(fragment3, temp3, callback3, 8));
              break;
          }
        }

        fragment.dismiss();

        return;

      default:
        if (fragment.callback != null) {
          switch (fragment.callback.kind) {
            case 8:
              ClipListAdapter adapter4 = (ClipListAdapter) fragment.callback.owner;
              ClippingsFragment fragment4 = adapter4.clipHost;

              ClippingItem item = (ClippingItem) fragment.callback.item;

              // The pin state is read at tap time and passed with the tap's wall-clock
              // milliseconds, so PinTask gets the pre-click value.
              boolean isPinned = item.isPinned();
              long nowMs = System.currentTimeMillis();

              App.getDatabaseManager().execute(
                  new PinTask(fragment4, item, isPinned, nowMs));
              break;
          }
        }
        fragment.dismiss();

        return;
    }
  }
}
