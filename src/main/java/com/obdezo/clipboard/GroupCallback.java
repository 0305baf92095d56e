/*
 * Callback contract that delivers a group item together with a string.
 */
package com.obdezo.clipboard;

import com.obdezo.clipboard.database.GroupItem;

public interface GroupCallback {
    void onGroupResult(GroupItem item, String outsideString);
}
