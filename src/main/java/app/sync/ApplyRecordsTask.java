package app.sync;

import app.data.ActivityCompanion;

import java.util.List;

/** Applies pulled groups, then clips, to the database; runs inside the caller's transaction. */
public final class ApplyRecordsTask implements Runnable {
    public final ActivityCompanion companion;
    public final List groups;
    public final List clips;
    public final int kind;

    public ApplyRecordsTask(ActivityCompanion companion, List groups, List clips, int kind) {
        this.companion = companion;
        this.groups = groups;
        this.clips = clips;
        this.kind = kind;
    }

    @Override
    public void run() {
        companion.applyGroups(groups);
        companion.applyClips(clips);
    }
}
