/*
 * Holds sync cursors, manifest cache fields and a remote file map, loaded from and saved to the
 * private "sync_state" SharedPreferences. load builds a fresh instance, reads each key with a
 * default, and rebuilds the remote file map from a stored JSON object string. save writes
 * everything back through one editor and a single apply. It writes the remote file map and the
 * cursors next to it only while the stored restore epoch still equals the one this instance
 * carries. save reads "restore_epoch" but never writes it.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** sync cursors and manifest cache persisted in the "sync_state" preferences. */
public final class SyncState {
	    /**
	     * Maps each remote id to a string value, stored as one JSON object under "remote_files";
	     * load always leaves it non-null, empty when nothing readable is stored.
	     */
	    public HashMap<String, String> remoteFiles;
	    public long publishedWatermark;
	    public boolean firstSyncDone;
	    public String folderId;
	    public long lastFullResyncAt;
	    public long manifestSavedAt;
	    public String manifestModified;
	    public int manifestSchema;
	    public boolean manifestHasMe;
	    public String manifestMyName;
	    /**
	     * save compares this against the stored "restore_epoch", and a mismatch skips the
	     * epoch-guarded group of keys.
	     */
	    public long restoreEpoch;
		    public long v1Watermark;
		    public boolean needsV1;
		    public long lastPublishedBytes;
			    public long lastPublishedAt;
		    public int manifestMyMaxSchema;
		    public long v2Generation;
	    public int v2NextSegment;
	    public long v2SealSeq;
	    public long v2SealedWatermark;
	    public long v2HeadSeq;
	    public long v2SegmentBytes;
	    public long v2CompactedBytes;
		    public String v2DbInstance;

		    /** Loads the persisted state; an unreadable remote file map is left empty. */
	    public static SyncState load(Context context) {
	        SyncState state = new SyncState();
	        // These defaults match the getter defaults below, so a missing key still leaves
	        // needsV1 true and v2NextSegment at 1.
	        state.needsV1 = true;
	        state.v2NextSegment = 1;
	        state.remoteFiles = new HashMap<>();
	        SharedPreferences prefs = context.getApplicationContext()
	                .getSharedPreferences("sync_state", Context.MODE_PRIVATE);
	        state.publishedWatermark = prefs.getLong("published_watermark", 0L);
	        state.firstSyncDone = prefs.getBoolean("first_sync_done", false);
	        state.folderId = prefs.getString("folder_id", null);
	        state.lastFullResyncAt = prefs.getLong("last_full_resync_at", 0L);
	        state.manifestSavedAt = prefs.getLong("manifest_saved_at", 0L);
	        state.manifestModified = prefs.getString("manifest_modified", null);
	        state.manifestSchema = prefs.getInt("manifest_schema", 0);
	        state.manifestHasMe = prefs.getBoolean("manifest_has_me", false);
	        state.manifestMyName = prefs.getString("manifest_my_name", null);
	        state.restoreEpoch = prefs.getLong("restore_epoch", 0L);
	        state.v1Watermark = prefs.getLong("v1_watermark", 0L);
	        state.needsV1 = prefs.getBoolean("needs_v1", true);
	        state.lastPublishedBytes = prefs.getLong("last_published_bytes", 0L);
	        state.lastPublishedAt = prefs.getLong("last_published_at", 0L);
	        state.manifestMyMaxSchema = prefs.getInt("manifest_my_max_schema", 0);
	        state.v2Generation = prefs.getLong("v2_generation", 0L);
	        state.v2NextSegment = prefs.getInt("v2_next_segment", 1);
	        state.v2SealSeq = prefs.getLong("v2_seal_seq", 0L);
	        state.v2SealedWatermark = prefs.getLong("v2_sealed_watermark", 0L);
	        state.v2HeadSeq = prefs.getLong("v2_head_seq", 0L);
	        state.v2SegmentBytes = prefs.getLong("v2_segment_bytes", 0L);
	        state.v2CompactedBytes = prefs.getLong("v2_compacted_bytes", 0L);
	        state.v2DbInstance = prefs.getString("v2_db_instance", null);
	        // The fallback needs both a missing key and a zero generation: published_watermark 500
	        // with no v1_watermark key and v2Generation 0 gives v1Watermark 500, while
	        // v2Generation 3 leaves it at 0.
	        if (!prefs.contains("v1_watermark") && state.v2Generation == 0L) {
	            // without a stored v1 cursor, start from the published watermark
	            state.v1Watermark = state.publishedWatermark;
	        }
	        String remoteJson = prefs.getString("remote_files", null);
	        if (remoteJson != null && !remoteJson.isEmpty()) {
	            try {
	                JSONObject obj = new JSONObject(remoteJson);
	                // JSONObject keys are strings, so the cast holds; each value is read with
	                // optString and falls back to an empty string.
	                Iterator keys = obj.keys();
	                while (keys.hasNext()) {
	                    String id = (String) keys.next();
	                    state.remoteFiles.put(id, obj.optString(id, ""));
	                }
	            } catch (Throwable t) {
	                // Any parse failure empties the map, including entries already copied, so the
	                // caller gets either the whole stored map or none of it.
	                state.remoteFiles.clear();
	            }
	        }
	        return state;
	    }

		    /**
		     * Persists the state. The remote file map and the cursors tied to it
		     * are only written while the stored restore epoch still matches.
		     */
	    public final void save(Context context) {
	        try {
	            // The JSON is built before any preference is touched; an exception anywhere in
	            // save is swallowed and nothing is written, because all puts wait for the single
	            // apply.
	            JSONObject obj = new JSONObject();
	            for (Map.Entry<String, String> entry : remoteFiles.entrySet()) {
	                obj.put(entry.getKey(), entry.getValue());
	            }
	            SharedPreferences prefs = context.getApplicationContext()
	                    .getSharedPreferences("sync_state", Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor = prefs.edit()
		                    .putLong("published_watermark", publishedWatermark)
		                    .putString("folder_id", folderId);
		            // Example: loaded with epoch 2 while the stored epoch is now 3, so
		            // remote_files, last_full_resync_at, v2_generation, first_sync_done and
		            // v1_watermark keep their stored values, while published_watermark, folder_id
		            // and the fields below are still written.
		            if (prefs.getLong("restore_epoch", 0L) == restoreEpoch) {
		                editor.putString("remote_files", obj.toString())
		                        .putLong("last_full_resync_at", lastFullResyncAt)
		                        .putLong("v2_generation", v2Generation)
		                        .putBoolean("first_sync_done", firstSyncDone)
		                        .putLong("v1_watermark", v1Watermark);
		            }
				            // These keys are written on every save whatever the epoch, and apply
				            // commits them together with the earlier puts in one asynchronous
				            // write.
				            editor.putLong("manifest_saved_at", manifestSavedAt)
				                    .putString("manifest_modified", manifestModified)
				                    .putInt("manifest_schema", manifestSchema)
				                    .putBoolean("manifest_has_me", manifestHasMe)
				                    .putString("manifest_my_name", manifestMyName)
				                    .putBoolean("needs_v1", needsV1)
				                    .putLong("last_published_bytes", lastPublishedBytes)
				                    .putLong("last_published_at", lastPublishedAt)
				                    .putInt("manifest_my_max_schema", manifestMyMaxSchema)
				                    .putInt("v2_next_segment", v2NextSegment)
				                    .putLong("v2_seal_seq", v2SealSeq)
				                    .putLong("v2_sealed_watermark", v2SealedWatermark)
				                    .putLong("v2_head_seq", v2HeadSeq)
				                    .putLong("v2_segment_bytes", v2SegmentBytes)
				                    .putLong("v2_compacted_bytes", v2CompactedBytes)
				                    .putString("v2_db_instance", v2DbInstance)
				                    .apply();
	        } catch (Throwable ignored) { }
	    }
	}
