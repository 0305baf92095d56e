/*
 * Collects sync records into the list it is given, casting each to ClipGroup when kind is 0 and to
 * ClipItem for any other kind.
 */
package app.sync;

import java.util.ArrayList;

public final class EventCollector implements ClipSink {

    public final int kind;

    public final ArrayList items;

    public EventCollector(int kind, ArrayList items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public void accept(SyncRecord record) {
        // A record of the other type throws ClassCastException before anything is added.
        switch(this.kind) {
            case 0:
                this.items.add((ClipGroup)record);
                break;
            default:
                this.items.add((ClipItem)record);
        }
    }
}
