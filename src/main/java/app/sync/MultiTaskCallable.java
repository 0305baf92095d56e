package app.sync;

import app.common.D_2;
import app.common.H2_2;
import app.common.Y4_2;
import app.common.g6;

import ads_mobile_sdk.dj0;
import ads_mobile_sdk.f63;
import ads_mobile_sdk.fl0;
import ads_mobile_sdk.g43;
import ads_mobile_sdk.ia3;
import ads_mobile_sdk.k43;
import ads_mobile_sdk.mm0;
import ads_mobile_sdk.n83;
import ads_mobile_sdk.rp1;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs the job chosen by next. target and val are cast to the types each case expects, so a
 * mismatch fails with ClassCastException.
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
public Object call()throws Y4_2,g6,IOException {
        switch(this.next){
            case 0:
                return DriveSync.readManifest((DriveClient)this.target,(String)this.val);
            case 1: {
                g43 signalEngine = (g43) this.target;
                Context context = (Context)this.val;
                String str;
                androidx.room.z_2 handle = signalEngine.a.a();
                if (handle == null) {
                    signalEngine.d.b(fl0.EVENT_ID_DG_ENGINE_NULL_HANDLE);
                    str = "";
                } else {
                    // Sources, collector and handle.a all run under the handle's lock, so
                    // concurrent calls on one handle do not interleave.
                    synchronized (handle) {
                        dj0 collector = (dj0) handle.c;
                        ia3 sources = collector.b;
                        HashMap map = new HashMap();
                        for (D_2 source : (Set<D_2>) sources.a) {
                            source.a(map);
                        }
                        collector.a(map);
                        map.put("f", "q");
                        map.put("ctx", context);
                        map.put("aid", null);
                        byte[] bytes = handle.a(map);
                        if (handle.a_3) {
                            map.clear();
                        }
                        str = androidx.room.z_2.a(bytes);
                    }
                    // A null result is reported and replaced by "", so this case always returns a
                    // string.
                    if (str == null) {
                        signalEngine.d.b(fl0.EVENT_ID_DG_ENGINE_NULL_QUERY_SIGNALS);
                        str = "";
                    }
                }
                return str;
            }
            case 2: {
                k43 composeEngine = (k43) this.target;
                HashMap map = new HashMap();
                fl0 eventId = fl0.EVENT_ID_ORCAS_ENGINE_COMPOSE_STATE;
                MultiTaskAction action = new MultiTaskAction(composeEngine, map, (Context)this.val, 5);
                composeEngine.g.a(eventId, action);
                String str = composeEngine.a(map);
                map.clear();
                return str;
            }
            case 3: {
                    mm0 fileStore = (mm0) this.target;
                    Object value = this.val;
                synchronized(fileStore) {
                    j2.a_2.m(fileStore.a);
                    File targetFile = fileStore.a;
                    // Writes to "<name>.temp" beside the target and then renames it over the
                    // target, so the target is only replaced by a fully written file. On
                    // IOException the temp file is deleted and the error rethrown.
                    File tempFile = new File(targetFile.getParent(), targetFile.getName() + ".temp");
                    try {
                        // The stream is closed before the rename so all written bytes are in the
                        // file when it is moved.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                            fileStore.c.a(value, fileOutputStream);
                        }
                        if (tempFile.renameTo(fileStore.a) != true) {
                            throw new IOException("Failed to rename file.");
                        }
                    } catch (IOException e) {
                        tempFile.delete();
                        throw e;
                    }
                }
                return null;
            }
            default: {
                rp1 reflector = (rp1)this.target;
                ClassLoader classLoader = reflector.l;
                n83 decoder = reflector.d;
                byte[] key = reflector.k;
                f63 methodSpec = (f63) this.val;
                String className = methodSpec.a;
                String method = methodSpec.b;
                Class[] params = methodSpec.c;
                // Class and method names are decoded with the key before lookup. Lookup failures
                // are rethrown as IllegalStateException.
                try {
                    decoder.getClass();
                    String newClass = new String(n83.a(className, key), n83.a);
                    Class<?> targetClass = classLoader.loadClass(newClass);
                    String newMethod = new String(n83.a(method, key), n83.a);
                    return targetClass.getMethod(newMethod, params);
                } catch (H2_2 | ClassNotFoundException | NoSuchMethodException | NullPointerException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }


}
