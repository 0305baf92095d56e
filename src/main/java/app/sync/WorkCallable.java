package app.sync;

import ads_mobile_sdk.ab3;
import ads_mobile_sdk.jl2;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkTagDao;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one of three tasks chosen by mode. Each mode expects its own types in receiver, argument
 * and payload, and a mismatch throws ClassCastException in call().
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

    /**
     * Mode 1 form: call() fills tags in place, so the caller reads the tags from its own list.
     */
    public WorkCallable(androidx.work.impl.d_2 owner, ArrayList tags, String workSpecId)
    {
        mode = 1;
        receiver = owner;
        payload = tags;
        argument = workSpecId;
    }

    public final Object call()
        throws IOException
    {
        switch (mode)
        {
        case 1:
            // Collect the tags of the work spec, then load the spec itself
            WorkDatabase workdatabase = ((androidx.work.impl.d_2)receiver).e;
            WorkTagDao tagDao = workdatabase.workTagDao();
            List<String> list = tagDao.getTagsForWorkSpecId((String)argument);
            ((ArrayList)payload).addAll(list);
            return workdatabase.workSpecDao().getWorkSpec((String)argument);

        case 0:
            ((DriveClient)receiver).downloadToFile((File)payload, (String)argument);
            return (File)payload;

        default:
            ((ab3)receiver).a.a((jl2)argument, null, (byte[])payload);
            break;
        }
        return null;
    }
}
