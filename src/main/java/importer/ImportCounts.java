package importer;

/** How many clips an import added and how many it skipped. */
public final class ImportCounts {
    public int added;
    public int skipped;
}
