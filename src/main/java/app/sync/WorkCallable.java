package app.sync;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Downloads one segment file for the pull pool (mode 0): receiver is the DriveClient, argument the
 * file id and payload the target File, which call() returns. A mismatch of those types throws
 * ClassCastException in call().
 */
public final class WorkCallable implements Callable
{
    public final int mode;
    public final Object argument;
    public final Object receiver;
    public final Serializable payload;

    public WorkCallable(Object receiver, Object argument, Serializable payload, int mode)
    {
        this.mode = mode;
        this.receiver = receiver;
        this.argument = argument;
        this.payload = payload;
    }

    public final Object call()
        throws IOException
    {
        ((DriveClient)receiver).downloadToFile((File)payload, (String)argument);
        return (File)payload;
    }
}
