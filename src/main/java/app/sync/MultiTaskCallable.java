package app.sync;

import java.util.concurrent.Callable;

/**
 * Reads sync.json for the pull pool: target is the DriveClient and val the file id (next 0).
 * target and val are cast to the types the case expects, so a mismatch fails with
 * ClassCastException.
 */
public final class MultiTaskCallable implements Callable {

public final Object target;
public final int next;
public final Object val;

    public MultiTaskCallable(Object target,int i,Object val){
        this.next = i;
        this.target = target;
        this.val = val;
    }


@Override
public Object call() {
        return DriveSync.readManifest((DriveClient)this.target,(String)this.val);
    }


}
