package app.sync;

import segments.SegmentNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The rules of a sync cycle: which segments to pull, when to rescan, rewrite or publish. */
public final class SyncPolicy {
    private SyncPolicy() {
    }

    // True if the map holds a key of the given namespace that is not in the set.
    public static boolean hasUnselectedKey(Set set, HashMap map, String namespace) {
        for (String name : (Set<String>) map.keySet()) {
            // Names that SegmentNames.find cannot resolve are ignored.
            EventSink eventSink = SegmentNames.find(name);
            if (eventSink != null && eventSink.name.equals(namespace) && !set.contains(name)) {
                return true;
            }
        }
        return false;
    }

    // Keys of the given namespace; those not of kind 1 are preferred when there are any.
    public static ArrayList collectKeys(String namespace, Set set) {
        ArrayList allKeys = new ArrayList();
        ArrayList preferredKeys = new ArrayList();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            EventSink eventSink = SegmentNames.find(key);
            if (eventSink != null && eventSink.name.equals(namespace)) {
                allKeys.add(key);
                if (eventSink.kind != 1) {
                    preferredKeys.add(key);
                }
            }
        }
        // Falls back to all matching keys only when every match is of kind 1. The result is empty
        // when nothing matches, and its order follows set iteration.
        if (preferredKeys.isEmpty()) {
            return allKeys;
        }
        return preferredKeys;
    }

    // Sizes above 2 MiB add 8 s per MiB to the wait, capped at 5 minutes.
    public static long remainingDelayMillis(long sizeBytes, long startMillis, long nowMillis, boolean skip, boolean required) {
        // Returns 0 when skipped, when not required, or when the clock reads earlier than the
        // start. The result is never negative once the wait has passed.
        if (!skip && required && nowMillis >= startMillis) {
            // Past the 2 MiB threshold the whole size counts, not just the excess. For example, 3
            // MiB (3145728 bytes) gives 3145728 * 8000 / 1048576 = 24000 ms. The 300000 ms cap is
            // reached at 37.5 MiB.
            return Math.max(0L, startMillis + (sizeBytes <= 2097152L ? 0L : Math.min(300000L, sizeBytes * 8000L / 1048576L)) - nowMillis);
        }
        return 0L;
    }

    public static ArrayList getPendingKeys(HashMap pendingMap, String actor, boolean contains, HashMap lastKeys, boolean force) {
        // First pass: collect the namespaces that have at least one key of a kind other than 1.
        // Kind-1 keys in those namespaces are dropped below, matching the preference in
        // collectKeys.
        HashSet namespaces = new HashSet();
        for (String key : (Iterable<String>) pendingMap.keySet()) {
            EventSink eventSink = SegmentNames.find(key);
            if (eventSink != null && eventSink.kind != 1) {
                namespaces.add(eventSink.name);
            }
        }
        ArrayList keys = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) pendingMap.entrySet()) {
            EventSink eventSink = SegmentNames.find((String) entry.getKey());
            if (eventSink == null) {
                continue;
            }
            int kind = eventSink.kind;
            String name = eventSink.name;
            // && binds tighter than ||, so a key is skipped either as a shadowed kind-1 key or as
            // a key of the actor's own namespace when contains is set.
            if (kind == 1 && namespaces.contains(name) || name.equals(actor) && contains) {
                continue;
            }
            String key = (String) entry.getKey();
            NullSafePair value = (NullSafePair) entry.getValue();
            // Without force, a key whose value equals the last recorded value is left out. A key
            // with no recorded value is always kept.
            if (!force) {
                String lastValue = (String) lastKeys.get(key);
                if (lastValue != null && lastValue.equals(value.second)) {
                    continue;
                }
            }
            keys.add((String) entry.getKey());
        }
        // Sorting makes the result independent of HashMap iteration order.
        Collections.sort(keys);
        return keys;
    }

    public static boolean isEnabledAndNotLocked(boolean enabled, boolean locked) {
        return enabled && !locked;
    }

    public static boolean isNoneSet(boolean first, boolean second, boolean third) {
        return (first ^ true) && (second ^ true) && (third ^ true);
    }

    public static boolean needsRebuild(boolean forced, int count, long current, long minimum) {
        return forced || count == 0 || current < minimum;
    }

    // True when the clock went back or at least a day has passed.
    public static boolean needsUpdate(long nowMillis, long lastMillis) {
        return nowMillis < lastMillis || nowMillis - lastMillis >= 86400000L;
    }

    public static boolean needsCleanup(long totalBytes, long maxBytes, long referenceBytes, boolean forceRun, boolean hasExpired) {
        // True when forceRun is false. Otherwise it is true only for an empty total, expiry, or
        // maxBytes above twice the reference plus 8 MiB. For example, a 10 MiB reference gives a
        // limit of 2 * 10485760 + 8388608 = 29360128 bytes.
        return totalBytes == 0 || !forceRun || hasExpired || maxBytes > (referenceBytes * 2) + 8388608;
    }

    // True without a list, or if another device on schema below 2 synced within the last 30 days.
    public static boolean hasRecentOutdatedDevice(List devices, long nowMillis, String deviceId) {
        if (devices != null) {
            Iterator iterator = devices.iterator();
            while (iterator.hasNext()) {
                SyncDevice syncDevice = (SyncDevice) iterator.next();
                // The device's own entry is skipped. A lastSyncAt later than nowMillis gives a
                // negative difference and counts as recent.
                if (!deviceId.equals(syncDevice.deviceId) && syncDevice.maxSchema < 2 && nowMillis - syncDevice.lastSyncAt < 2592000000L) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static HashMap filterValuesByKeys(HashMap map, HashMap lastKeys, HashSet allowedKeys) {
        HashMap result = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            // Allowed keys take the current value. Other keys keep their last value, or are
            // dropped when there is none. Keys only in lastKeys never appear in the result.
            if (allowedKeys.contains(key)) {
                result.put(key, ((NullSafePair) entry.getValue()).second);
            } else {
                String lastValue = (String) lastKeys.get(key);
                if (lastValue != null) {
                    result.put(key, lastValue);
                }
            }
        }
        return result;
    }

    /**
     * Keeps the newest record of each uid: the later updatedAt wins, and on equal times the greater
     * lastEditor, so every device picks the same one.
     */
    public static ArrayList collectUids(ArrayList records) {
        LinkedHashMap<String, SyncRecord> newest = new LinkedHashMap<>();
        for (Object o : records) {
            SyncRecord record = (SyncRecord) o;
            SyncRecord kept = newest.get(record.getUid());
            if (kept == null || record.getUpdatedAt() > kept.getUpdatedAt()
                    || (record.getUpdatedAt() == kept.getUpdatedAt()
                    && String.valueOf(record.getLastEditor()).compareTo(String.valueOf(kept.getLastEditor())) > 0)) {
                newest.put(record.getUid(), record);
            }
        }
        return new ArrayList<>(newest.values());
    }
}
