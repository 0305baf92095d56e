/*
 * Wraps DriveClient.listImageFiles in a Callable for an executor; both switch branches make the
 * same call, so next never changes the result.
 */
package app.sync;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveImageListTask implements Callable {
    public final int next;
    public final DriveClient client;

public DriveImageListTask(DriveClient client, int i){
    this.next = i;
        this.client = client;
    }

@Override
public Object call()throws IOException{
        switch(this.next){
            case 0:
                return client.listImageFiles();
            default:
                return client.listImageFiles();
        }

}

}
