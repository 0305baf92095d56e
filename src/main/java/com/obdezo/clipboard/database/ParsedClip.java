package com.obdezo.clipboard.database;

/**
 * Holds a clip parsed from a clipboard XML export.
 */
public final class ParsedClip {

    public String id;
    public String collectionId;
    /**
     * When built by ClipXmlHandler, at most one of text and image is set.
     */
    public String text;
    public byte[] image;
    public long timestamp;
}
