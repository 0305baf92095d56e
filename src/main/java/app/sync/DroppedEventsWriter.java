package app.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * Serves three callbacks, and each method gives source, holder and delta its own types.
 */
public final class DroppedEventsWriter implements SqlAction, T1.b_2, S1.f_2 {

    public final Object source;

    public final Object holder;

    public final long delta;

    public DroppedEventsWriter(long delta, Object source, Object holder) {
        this.source = source;
        this.holder = holder;
        this.delta = delta;
    }

    /**
     * Adds delta to the dropped count for one pair of source and reason, inserting a row with
     * count delta when none exists.
     */
    @Override
    public Object apply(Object db) {
        SQLiteDatabase database = (SQLiteDatabase) db;
        String[] args = new String[2];
        O1.c_2 reason = (O1.c_2) this.holder;
        int i = reason.a;
        String reasonStr = Integer.toString(i);
        String source = (String) this.source;
        args[0] = source;
        args[1] = reasonStr;
        Cursor cursor = database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", args);
        boolean dropEventExists;
        try {
            dropEventExists = cursor.getCount() > 0;
        } finally {
            // Closing in finally releases the cursor even if getCount throws.
            cursor.close();
        }
        long deltaValue = this.delta;
        if (!dropEventExists) {
            ContentValues values = new ContentValues();
            values.put("log_source", source);
            values.put("reason", (Integer) i);
            values.put("events_dropped_count", (Long) deltaValue);
            database.insert("log_event_dropped", null, values);
            return null;
        }
        String args1 = " WHERE log_source = ? AND reason = ?";
        database.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + deltaValue + args1,
                new String[] {source, Integer.toString(i)});
        return null;
    }

    /**
     * Writes one clip and stores its timestamp in holder[0]. It returns false once the output
     * count reaches delta, e.g. delta 1000 with count 1000 returns false, so the write that
     * crosses the limit still happens.
     */
    @Override
    public boolean writeEvent(ClipItem event, long timestampMs) throws IOException {
        SyncFileWriter source = (SyncFileWriter) this.source;
        source.writeClip(event);
        ((long[]) this.holder)[0] = timestampMs;
        // Flushing first makes the count include this clip.
        source.writer.flush();
        // Keep writing while the output stays below the limit
        long written = source.out.count;
        return written < delta;
    }

    /**
     * Schedules holder at g.h() plus delta, e.g. 5000 plus 300 gives 5300.
     */
    @Override
    public Object schedule() {
        R1.j_2 source = (R1.j_2) this.source;
        S1.h_2 delegate = (S1.h_2) source.c;
        long time = source.g.h();
        long value = this.delta;
        delegate.h(new S1.e_2(time + value, (L1.j_2) this.holder));
        return null;
    }
}
