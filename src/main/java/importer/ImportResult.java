package importer;

import com.obdezo.clipboard.database.ParsedClip;

import java.util.ArrayList;
import java.util.HashMap;

/** What a ClipMate XML export gave: its clips, its collections by id, and how many clips were skipped. */
public final class ImportResult {
    public final ArrayList<ParsedClip> clips = new ArrayList<>();
    public final HashMap<String, String> collections = new HashMap<>();
    public int skippedCount;
}
