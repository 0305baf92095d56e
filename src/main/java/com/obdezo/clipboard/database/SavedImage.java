package com.obdezo.clipboard.database;

/** An image copied into the app's images folder, with its thumbnail, ready to be stored as a clip. */
public final class SavedImage {
    public String filePath;
    public String thumbPath;
    public String mime;
    /** SHA-256 of the image bytes, in lowercase hex; also the image file's name. */
    public String hash;
    public int width;
    public int height;
    public long byteSize;
}
