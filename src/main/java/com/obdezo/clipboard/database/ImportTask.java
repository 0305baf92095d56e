/*
 * Runnable that prepares the database for a restore and then passes three item lists to
 * BackupTransfer.mergeImportedItems. The merge's int result goes into result[0], so the caller
 * reads it from the array it supplied once run has finished. Which constructor was used fixes the
 * order in which the lists are passed.
 */
package com.obdezo.clipboard.database;

import android.content.Context;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.BackupProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the database, runs {@link BackupTransfer#mergeImportedItems} on the given lists
 * and stores its result in {@code result[0]}.
 */
public final class ImportTask implements Runnable {
    /** Selects the argument order of the merge call. */
    public final int kind;
    /**
     * A one-element array that carries the result out. The caller owns it, and only index 0 is
     * written.
     */
    public final int[] result;
    public final Context context;
    public final ArrayList items;
    public final ArrayList extraItems;
    public final List otherItems;
    public final BackupProgressListener listener;

    /**
     * Produces kind 1. otherItems is passed in as an ArrayList here, which is what makes the cast
     * in run hold.
     */
    public ImportTask(int[] result, Context ctx, ArrayList items, ArrayList extraItems, ArrayList otherItems, BackupProgressListener listener) {
        this.kind = 1;
        this.result = result;
        this.context = ctx;
        this.items = items;
        this.extraItems = extraItems;
        this.otherItems = otherItems;
        this.listener = listener;
    }

    /**
     * Produces kind 0. The parameter types differ in position from the other constructor, so a
     * call chooses its overload by argument order.
     */
    public ImportTask(int[] result, Context ctx, List otherItems, ArrayList items, ArrayList extraItems, BackupProgressListener listener) {
        this.kind = 0;
        this.result = result;
        this.context = ctx;
        this.otherItems = otherItems;
        this.items = items;
        this.extraItems = extraItems;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs before every merge, whichever kind was chosen.
        App.getDatabaseManager().prepareRestore();
        switch (kind) {
            case 0:
                result[0] = BackupTransfer.mergeImportedItems(context, otherItems, items, extraItems, listener);
                return;
            default:
                result[0] = BackupTransfer.mergeImportedItems(context, items, extraItems, (ArrayList) otherItems, listener);
                return;
        }
    }
}
