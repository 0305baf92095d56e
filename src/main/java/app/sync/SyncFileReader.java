/*
 * Parses one device sync file as streamed JSON: a top-level object whose keys may come in any
 * order and whose unknown keys are skipped. parse walks the keys once. It builds a tree for one
 * groups or clips element at a time, turns each object into a ClipGroup or ClipItem and hands it
 * to the collector or sink. readClips and readGroups open a file with a buffered stream and call
 * parse so that only one of the two arrays is delivered. Parse errors caught from the reader are
 * rethrown as SegmentReadException.
 */
package app.sync;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Streams device files; array elements are read one at a time. */
public abstract class SyncFileReader {
    /**
     * A shared Gson instance; SyncFileWriter also uses it to stream JSON trees into its writer.
     */
    public static final Gson gson = new Gson();

    /**
     * Accepts a number or a numeric string, so 12 and "12" both give 12. A string that nextLong
     * cannot parse, such as "abc", gives 0. Any other token, such as true or an object, is skipped
     * whole and also gives 0, so the reader always moves past the value.
     */
    public static long readLongOrZero(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING) {
            try { return reader.nextLong(); } catch (NumberFormatException e) { return 0; }
        }
        reader.skipValue();
        return 0;
    }

    /**
     * Reads one device file. With {@code skipClips} the clip elements are skipped
     * unparsed; otherwise each clip is parsed and handed to {@code sink}.
     */
    public static DeviceFileInfo parse(BufferedInputStream input, EventCollector collector,
                                       ClipSink sink, boolean skipClips) throws IOException {
        DeviceFileInfo info = new DeviceFileInfo();
        JsonReader reader = new JsonReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "format":
                        // The value is read and thrown away; a value that is not a string is
                        // skipped, so a wrong type here does not fail the parse.
                        if (reader.peek() == JsonToken.STRING) reader.nextString(); else reader.skipValue();
                        break;
                    case "schemaVersion":
                        info.schemaVersion = (int) readLongOrZero(reader);
                        break;
                    case "deviceId":
                        if (reader.peek() == JsonToken.STRING) reader.nextString(); else reader.skipValue();
                        break;
                    case "groups":
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                // parseReader builds a tree for just the next array element, so a
                                // large array never sits in memory all at once.
                                JsonElement element = JsonParser.parseReader(reader);
                                // Elements that are not objects are dropped. With a null
                                // collector, elements are still parsed and discarded.
                                if (element.isJsonObject() && collector != null) {
                                    collector.accept(ClipGroup.fromJson(element.getAsJsonObject()));
                                }
                            }
                            reader.endArray();
                        } else reader.skipValue();
                        break;
                    case "clips":
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                // With skipClips set, each clip is passed over without building a
                                // tree, which is the path readGroups uses.
                                if (skipClips) { reader.skipValue(); continue; }
                                JsonElement element = JsonParser.parseReader(reader);
                                if (element.isJsonObject() && sink != null) {
                                    sink.accept(ClipItem.fromJson(element.getAsJsonObject()));
                                }
                            }
                            reader.endArray();
                        } else reader.skipValue();
                        break;
                    default:
                        // Keys this reader ignores, such as generatedAt from SyncFileWriter, are
                        // skipped together with their whole value.
                        reader.skipValue();
                }
            }
            reader.endObject();
            // After the root object closes, anything left except the end of input is rejected.
            if (reader.peek() != JsonToken.END_DOCUMENT) throw new SegmentReadException("trailing data", null);
            return info;
        } catch (EOFException | JsonParseException | IllegalStateException
                 | NumberFormatException | UnsupportedOperationException e) {
            throw new SegmentReadException("unreadable device file: " + e.getMessage(), e);
        } catch (MalformedJsonException e) {
            throw new SegmentReadException("malformed device file: " + e.getMessage(), e);
        }
    }

    /** Streams clips one at a time. */
    public static void readClips(File file, ClipSink sink) throws IOException {
        // The 64 KiB buffer sits between the file and the UTF-8 decoder, and try-with-resources
        // closes the file even when parse throws.
        try (BufferedInputStream input =
                     new BufferedInputStream(new FileInputStream(file), 64 * 1024)) {
            parse(input, null, sink, false);
        }
    }

    /** Reads the groups only; clips are skipped. */
    public static DeviceFileInfo readGroups(File file, EventCollector collector) throws IOException {
        try (BufferedInputStream input =
                     new BufferedInputStream(new FileInputStream(file), 64 * 1024)) {
            return parse(input, collector, null, true);
        }
    }

}
