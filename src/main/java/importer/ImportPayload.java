package importer;

import com.obdezo.clipboard.database.ParsedClip;

import java.util.List;
import java.util.Map;

/** What a clip import stores: the parsed clips and the group name of each collection id. */
public final class ImportPayload {
    public final List<ParsedClip> clips;
    public final Map<String, String> groupNames;

    public ImportPayload(List<ParsedClip> clips, Map<String, String> groupNames) {
        this.clips = clips;
        this.groupNames = groupNames;
    }
}
