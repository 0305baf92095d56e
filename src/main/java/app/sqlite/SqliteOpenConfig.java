/*
 * Serves two roles, chosen by constructor: chip selection state for a ChipGroup, or the settings
 * for opening a database. The chip methods cast checkedIds to HashSet and store to HashMap, so
 * they work only on an instance built with the no-arg constructor; on the other, the casts throw
 * ClassCastException. checkChip and uncheckChip keep the id set and each chip's checked state in
 * step.
 */
package app.sqlite;

import W2.i;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.ChipGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class SqliteOpenConfig {
    /**
     * Holds the SqliteOpenCallback in database use. For chips, notifyCheckedChange casts it to
     * reach the ChipGroup, and it does nothing while this field is null, as the no-arg constructor
     * leaves it.
     */
    public Object callback;
    public boolean selectionRequired;
    public boolean singleSelection;
    // Either the set of checked chip ids or the database name, depending on the constructor.
    public final Serializable checkedIds;
    // Either the chips keyed by id or the database context, depending on the constructor.
    public final Object store;

    public SqliteOpenConfig() {
        this.checkedIds = new HashSet();
        this.store = new HashMap();
    }

    public SqliteOpenConfig(Context context, String name, SqliteOpenCallback openCallback, boolean singleSelection, boolean selectionRequired) {
        this.store = context;
        this.checkedIds = name;
        this.callback = openCallback;
        this.singleSelection = singleSelection;
        this.selectionRequired = selectionRequired;
    }

    public boolean checkChip(d3.g_2 chip) {
        int id = chip.getId();
        if (((HashSet) this.checkedIds).contains(id)) {
            return false;
        }
        // In single selection, the current checked chip is looked up in store and unchecked first;
        // otherwise -1 is looked up. For example, with {5} checked, checking chip 7 unchecks chip
        // 5 and the set becomes {7}.
        Integer firstCheckedId = Integer.valueOf(getFirstCheckedId());
        d3.g_2 previousChip = (d3.g_2) ((HashMap) this.store).get(firstCheckedId);
        if (previousChip != null) {
            uncheckChip(previousChip, false);
        }
        boolean add = ((HashSet) this.checkedIds).add(id);
        if (!chip.isChecked()) {
            chip.setChecked(true);
        }
        return add;
    }

    public ArrayList getCheckedChipIds(ViewGroup viewGroup) {
        // Ids come back in child view order, not set order, and checked ids with no matching child
        // are left out.
        HashSet hashSet = new HashSet((HashSet) this.checkedIds);
        ArrayList arrayList = new ArrayList();
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View childAt = viewGroup.getChildAt(index);
            if (childAt instanceof d3.g_2 && hashSet.contains(childAt.getId())) {
                arrayList.add(Integer.valueOf(childAt.getId()));
            }
        }
        return arrayList;
    }

    public int getFirstCheckedId() {
        // Returns -1 when single selection is off or nothing is checked.
        return (this.singleSelection && !((HashSet) this.checkedIds).isEmpty()) ? ((Integer) ((HashSet) this.checkedIds).iterator().next()).intValue() : -1;
    }

    public void notifyCheckedChange() {
        D1.e_2 stateListener = (D1.e_2) this.callback;
        if (stateListener != null) {
            new HashSet((HashSet) this.checkedIds);
            ChipGroup chipGroup = (ChipGroup) stateListener.b;
            i checkedListener = chipGroup.g;
            if (checkedListener != null) {
                chipGroup.h.getCheckedChipIds(chipGroup);
                ChipGroup chipGroup2 = (ChipGroup) ((a2.i) checkedListener).b;
                // The listener hears of changes only when the group is in single selection, and
                // then receives the group's checked chip id.
                if (chipGroup2.h.singleSelection) {
                    ((ChipGroup.OnCheckedChangeListener) ((a2.i) checkedListener).c)
                            .onCheckedChanged(chipGroup2, chipGroup2.getCheckedChipId());
                }
            }
        }
    }

    public boolean uncheckChip(d3.g_2 chip, boolean keepLastChecked) {
        int id = chip.getId();
        if (!((HashSet) this.checkedIds).contains(id)) {
            return false;
        }
        // With keepLastChecked, removing the only checked id is refused: the chip is set checked
        // again and false is returned. For example, with {3} checked, uncheckChip(chip 3, true)
        // leaves {3}.
        if (keepLastChecked && ((HashSet) this.checkedIds).size() == 1 && ((HashSet) this.checkedIds).contains(id)) {
            chip.setChecked(true);
            return false;
        }
        boolean remove = ((HashSet) this.checkedIds).remove(id);
        if (chip.isChecked()) {
            chip.setChecked(false);
        }
        return remove;
    }
}
