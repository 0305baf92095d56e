package com.obdezo.clipboard;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map that keeps at most 3 entries, evicting the eldest one. */
public final class RecentEntriesCache extends LinkedHashMap {

	@Override
	public boolean removeEldestEntry(Map.Entry eldest) {
		// Checked after each put: a fourth entry evicts the eldest, leaving 3. With accessOrder
		// true, the eldest is the least recently accessed.
		return size() > 3;
	}

	public RecentEntriesCache(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}
}
