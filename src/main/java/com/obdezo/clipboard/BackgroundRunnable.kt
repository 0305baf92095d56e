/*
 * Runs one of three background jobs chosen by kind, casting the untyped constructor fields to the
 * types that branch needs. Kind 0 replaces the spec of an existing uniquely named periodic work in
 * place. It reports the outcome through a future completer, or calls the fallback action when
 * there is nothing to update. Kind 1 decodes a thumbnail off the main thread and posts it to the
 * view holder only if the holder still shows the same item. Any other kind imports parsed clips
 * into groups, resolving or creating each group by case-insensitive name, skipping duplicates and
 * counting added and skipped clips.
 */
package com.obdezo.clipboard

import app.settings.StringUtils
import importer.ImportPayload
import importer.ImportCounts
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Operation
import androidx.work.WorkInfo
import androidx.work.WorkRequest
import androidx.work.impl.WorkManagerImpl
import com.obdezo.clipboard.database.ClippingItem
import com.obdezo.clipboard.database.DatabaseManager
import com.obdezo.clipboard.database.ExportEntry
import com.obdezo.clipboard.database.GroupItem
import com.obdezo.clipboard.database.ParsedClip

/**
 * Runnable for several background tasks; [kind] selects the task and the other fields hold its captured values.
 */
class BackgroundRunnable(
    @JvmField val owner: Any?,           // receiver of the task
    @JvmField val name: Any?,            // unique work name, image path or import payload
    @JvmField val secondary: Any?,       // operation to complete, fallback image path or import counts
    @JvmField val callback: Any?,        // action when no work exists, view holder or exported images
    @JvmField val payload: Any?,         // work request, clipping item or array receiving a failure
    @JvmField val kind: Int              // which branch of run() to execute
) : Runnable {
    /**
     * Each branch casts the fields by position, so the caller must pass the types described for
     * that kind; a mismatch throws ClassCastException before any work starts.
     */
    override fun run() {
        when (kind) {
            0 -> {
                            @Suppress("UNCHECKED_CAST")
                            val completer = secondary as CallbackToFutureAdapter.Completer<Operation.State>
                            val workManager = owner as WorkManagerImpl
                            val uniqueWorkName = name as String
                            @Suppress("UNCHECKED_CAST")
                            val onAbsent = callback as () -> Unit
                            val request = payload as WorkRequest

                            val workDatabase = workManager.workDatabase
                            val workSpecDao = workDatabase.workSpecDao()

                            // Looks up every spec registered under the unique name; a name backing
                            // a chain returns several rows, which this update cannot handle, so
                            // more than one row fails the operation.
                            val workSpecIdsAndStates = workSpecDao.getWorkSpecIdAndStatesForName(uniqueWorkName)
                            if (workSpecIdsAndStates.size > 1) {
                                val e = UnsupportedOperationException(
                                    "Can't apply UPDATE policy to the chains of work."
                                )
                                completer.set(Operation.State.FAILURE(e))
                                return
                            }

                            val existingWorkSpecIdAndState = workSpecIdsAndStates.firstOrNull()
                            // With no row under the name there is nothing to update, so control
                            // passes to onAbsent, and completing the future is left to that
                            // action.
                            if (existingWorkSpecIdAndState == null) {
                                onAbsent.invoke()
                                return
                            }

                            // The id came from the same DAO a moment before, yet the spec row may
                            // be gone by now; that case fails the operation rather than going on
                            // with null.
                            val existingWorkSpec = workSpecDao.getWorkSpec(existingWorkSpecIdAndState.id)
                            if (existingWorkSpec == null) {
                                val e = IllegalStateException(
                                    "WorkSpec with " + existingWorkSpecIdAndState.id + ", " +
                                            "that matches a name \"" + uniqueWorkName + "\", wasn't found"
                                )
                                completer.set(Operation.State.FAILURE(e))
                                return
                            }

                            if (!existingWorkSpec.isPeriodic) {
                                val e = UnsupportedOperationException(
                                    "Can't update OneTimeWorker to Periodic Worker. Update operation must " +
                                            "preserve worker's type."
                                )
                                completer.set(Operation.State.FAILURE(e))
                                return
                            }

                            if (existingWorkSpecIdAndState.state == WorkInfo.State.CANCELLED) {
                                // The current WorkSpec is CANCELLED, so it's safe to remove it and proceed.
                                workSpecDao.delete(existingWorkSpecIdAndState.id)
                                // After the delete the name is free, so onAbsent runs just as if
                                // no work had existed.
                                onAbsent.invoke()
                                return
                            }

                            // All checks pass; perform the update.
                            val newWorkSpec = request.workSpec.copy(id = existingWorkSpecIdAndState.id)
                            // The new spec keeps the existing id, so the request is built around
                            // that UUID and the update replaces the stored work instead of adding
                            // a second one; exceptions thrown while building or submitting it fail
                            // the operation in the catch below.
                            try {
                                // WorkManager 2.10 keeps the six-argument update private; its
                                // public updateWork takes a request (whose constructor is
                                // library-internal) and completes a future.
                                @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
                                val update = workManager.updateWork(
                                    object : WorkRequest(java.util.UUID.fromString(newWorkSpec.id), newWorkSpec, request.tags) {}
                                )
                                // Runnable::run executes the listener directly on the thread that
                                // completes the future, and get() there returns at once because
                                // the future is already done.
                                update.addListener({
                                    try {
                                        update.get()
                                        completer.set(Operation.SUCCESS)
                                    } catch (t: Throwable) {
                                        // get() wraps a failure of the future in an
                                        // ExecutionException, so the underlying cause is reported
                                        // when there is one.
                                        completer.set(Operation.State.FAILURE(t.cause ?: t))
                                    }
                                }, Runnable::run)
                            } catch (t: Throwable) {
                                completer.set(Operation.State.FAILURE(t))
                            }
                        }
            1 -> {
                            val adapter = owner as ClippingAdapter2
                            val holder = callback as ClippingViewHolder
                            val path = name as String
                            val fallbackBasePath = secondary as String?
                            val item = payload as ClippingItem?
                            var bmp = ClippingAdapter2.decodeScaledBitmap(path)
                            // If the primary path decodes to null, the fallback is tried once,
                            // unless it is null or equal to the path, which would only repeat the
                            // same decode.
                            if (bmp == null && fallbackBasePath != null && fallbackBasePath != path) {
                                bmp = ClippingAdapter2.decodeScaledBitmap(fallbackBasePath)
                            }
                            // Nothing is posted when both decodes fail, so the view keeps whatever
                            // it showed before.
                            if (bmp != null) {
                                val finalBmp = bmp
                                val finalPath = path
                                val finalHolder = holder
                                val finalItem = item
                                // Views may only be touched on the main thread, so the bitmap is
                                // handed over through the adapter's handler.
                                adapter.mainHandler.post {
                                    if (finalBmp != null) {
                                        // The holder may have been rebound to another clip while
                                        // decoding ran; the bitmap is applied only when the tag
                                        // still holds this path and both the bound clip id and
                                        // bound order match this item.
                                        if (finalPath == finalHolder.thumbnailView.tag && finalItem?.id?.toLong() == finalHolder.boundClipId && finalItem?.timestamp_order == finalHolder.boundItemOrder) {
                                            finalHolder.thumbnailView.tag = null // reset so next bind guard works
                                            finalHolder.thumbnailView?.setImageBitmap(finalBmp)
                                        }
                                    }
                                }
                            }
                        }
            else -> { /* import clips into their groups */
                val uriRef = callback as HashMap<ParsedClip, ExportEntry>
                // Slot 0 receives any RuntimeException so the caller can read the failure after
                // the run; the exception is still rethrown.
                val payloadArray = payload as Array<RuntimeException>
                try {
                    val dbm = owner as DatabaseManager
                    val groupDao = dbm.groupDao
                    val data = name as ImportPayload
                    val summary = secondary as ImportCounts
                    
                    // Maps lower-cased group names to ids. The seeds route "clipboard" and "inbox"
                    // to -1, meaning no group, and "snippets" to 0. A stored group with the same
                    // lower-cased name overwrites its seed.
                    val nameToId = HashMap<String, Long>()
                    nameToId["clipboard"] = -1L
                    nameToId["inbox"] = -1L
                    nameToId["snippets"] = 0L

                    val allExisting = groupDao.getAll()
                    for (g in allExisting) {
                        val name = g.name
                        if (name != null) {
                            // Keys are lower-cased so "Work" and "work" resolve to one group; if
                            // two stored groups differ only in case, the later one in the list
                            // wins.
                            nameToId[name.lowercase()] = g.id
                        }
                    }
                    for (pc in data.clips) {
                        // -1 stays when the clip's collection has no name or the name is blank
                        // after trimming, e.g. a name of "  " trims to "" and the clip is imported
                        // with groupid -1.
                        var currentGroupId = -1L
                        var groupName: String? = data.groupNames[pc.collectionId]
                        groupName = groupName?.trim() ?: ""
                        if (!groupName.isEmpty()) {
                            // --- resolve or create group ---
                            val groupKey = groupName.lowercase()
                            var resolvedGroupId = nameToId[groupKey]
                            // An unknown name creates a group stamped with the current time and
                            // this device's id.
                            if (resolvedGroupId == null) {
                                val gi = GroupItem(groupName)
                                gi.updatedAt = System.currentTimeMillis()
                                gi.lastEditor = dbm.getDeviceId()
                                groupDao.insert(gi)
                                // Look up the newly created group by re-querying the full list
                                val all = groupDao.getAll()
                                var newId = -1L
                                for (ng in all) {
                                    if (groupName == ng.name) { newId = ng.id; break }
                                }
                                resolvedGroupId = newId
                                // Caching the id means later clips with the same group name reuse
                                // it without another insert.
                                nameToId[groupKey] = resolvedGroupId
                            }
                            currentGroupId = resolvedGroupId
                        }

                        // --- parse and normalize the clip UID ---
                        var uid: String? = pc.id.trim()
                        // A UID like "{ABCDEF01-2345-6789-ABCD-EF0123456789}" loses its braces,
                        // passes the 8-4-4-4-12 hex pattern and is stored as
                        // "abcdef01-2345-6789-abcd-ef0123456789"; anything that fails the pattern
                        // becomes null and the clip is imported without a uid.
                        if (uid!!.startsWith("{") && uid.endsWith("}"))
                            uid = uid.substring(1, uid.length - 1)
                        if (!uid.matches(Regex("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}")))
                            uid = null
                        else
                            uid = uid.lowercase()

                        // --- build the clipping item ---
                        val ci = ClippingItem()
                        val dDao = dbm.clippingDao
                        if (uid != null) {
                            // A clip whose normalized uid is already stored counts as skipped, so
                            // running the same import again does not add it twice.
                            val existingId = dDao.findIdByUid(uid)
                            if (existingId != null) { summary.skipped++; continue }
                            ci.uid = uid
                        }
                        ci.title = ""
                        ci.timestamp = pc.timestamp
                        ci.timestamp_order = pc.timestamp
                        ci.isPinned = false
                        ci.groupid = currentGroupId

                        if (pc.text != null) {
                            ci.content = StringUtils.truncate(pc.text)
                            ci.mime = "text/plain"

                            // Duplicate: an image with the same hash, or the same text hash in this group
                            val isDup = try {
                                // Text duplicates are matched only within the clip's group, by a
                                // hash of the truncated content; any exception thrown during the
                                // check counts as not a duplicate, so the clip is inserted.
                                if (ci.isImage) {
                                    val h = if (!StringUtils.isBlank(ci.imageSha256)) ci.imageSha256 else ci.contentHash

                                    !StringUtils.isBlank(h) && dDao.existsImageHash(h) > 0
                                } else {
                                    val content = ci.content
                                    if (StringUtils.isBlank(content)) {
                                        false
                                    } else {
                                        val h = StringUtils.hashText(content)
                                        h != null && dDao.findTextIdByHash(h, ci.groupid) != null
                                    }
                                }
                            } catch (e: kotlin.Throwable) { false }
                            if (isDup) { summary.skipped++; continue }

                            // prepareForInsert runs before every insert in both branches.
                            dbm.prepareForInsert(ci)
                            dDao.insert(ci)
                            summary.added++
                        } else {
                            // A clip without text needs an export entry that the caller mapped to
                            // this same parsed clip; with none, the clip is counted as skipped.
                            val exportEntry = uriRef[pc]
                            if (exportEntry == null) { summary.skipped++; continue }
                            ci.imagePath = exportEntry.title
                            ci.thumbPath = exportEntry.content
                            // The mime falls back to "image/png" when the entry's contentHash is
                            // null or empty.
                            ci.mime = if (!exportEntry.contentHash.isNullOrEmpty()) exportEntry.contentHash else "image/png"
                            ci.contentHash = exportEntry.mime
                            // imageSha256 is set only when the entry supplies a value, so a null
                            // does not overwrite it.
                            if (exportEntry.mime != null) ci.imageSha256 = exportEntry.mime
                            ci.width = exportEntry.width
                            ci.height = exportEntry.height
                            ci.sizeBytes = exportEntry.timestamp

                            dbm.prepareForInsert(ci)
                            dDao.insert(ci)
                            summary.added++
                        }
                    }
                } catch (e: RuntimeException) {
                    payloadArray[0] = e
                    throw e
                }
                        }
        }
    }
}
