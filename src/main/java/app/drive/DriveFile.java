/*
 * Immutable holder of a Drive file's id, name and one long value.
 */
package app.drive;

public final class DriveFile {
    public final String id;
    public final String name;
    public final long size;

    public DriveFile(long size, String id, String name) {
        this.id = id;
        this.name = name;
        this.size = size;
    }
}
