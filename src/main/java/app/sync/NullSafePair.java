package app.sync;

/** Pair of strings in which a null value is stored as an empty string. */
public final class NullSafePair {
        public final String first;
        public final String second;

        public NullSafePair(String first, String second) {
            // Both fields are never null, so readers can use them without null checks.
            this.first = first == null ? "" : first;
            this.second = second == null ? "" : second;
        }
    }
