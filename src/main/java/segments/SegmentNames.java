package segments;

import app.sync.EventSink;

import java.util.Locale;

/**
 * Names of the per-device files in the sync folder: device_&lt;id&gt;.json (the full file older
 * clients read), head_&lt;id&gt;.json (the device's latest changes and its groups) and
 * seg_&lt;id&gt;_&lt;epoch&gt;_&lt;index&gt;.json (sealed segments of one epoch).
 */
public final class SegmentNames {
    private static final String SUFFIX = ".json";

    private SegmentNames() {
    }

    /** The name of sealed segment index of epoch for the device, e.g. seg_abc_1700000000000_000003.json. */
    public static String segmentName(int index, long epoch, String deviceId) {
        return String.format(Locale.ROOT, "seg_%s_%d_%06d%s", deviceId, epoch, index, SUFFIX);
    }

    /** Takes a file name apart; null for any name that is not a device, head or segment file. */
    public static EventSink find(String name) {
        if (name == null || !name.endsWith(SUFFIX)) {
            return null;
        }
        String stem = name.substring(0, name.length() - SUFFIX.length());
        if (stem.startsWith("device_")) {
            String id = stem.substring("device_".length());
            return id.isEmpty() ? null : new EventSink(id, 1, 0L, 0);
        }
        if (stem.startsWith("head_")) {
            String id = stem.substring("head_".length());
            return id.isEmpty() ? null : new EventSink(id, 2, 0L, 0);
        }
        if (stem.startsWith("seg_")) {
            // The id may itself hold underscores, so epoch and index are taken from the end.
            String rest = stem.substring("seg_".length());
            int indexAt = rest.lastIndexOf('_');
            if (indexAt <= 0) {
                return null;
            }
            int epochAt = rest.lastIndexOf('_', indexAt - 1);
            if (epochAt <= 0) {
                return null;
            }
            try {
                long epoch = Long.parseLong(rest.substring(epochAt + 1, indexAt));
                int index = Integer.parseInt(rest.substring(indexAt + 1));
                return new EventSink(rest.substring(0, epochAt), 3, epoch, index);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
