package np;

/**
 * Stand-in for the runtime class of an APK protector (outside code, not served). The protector's build step
 * hides resource ids; this stand-in recovers nothing: it moves the id into the app's resource package (0x7f),
 * where res/values/public.xml declares each resource that a job reaches at that id.
 */
public final class NPFog {
    private NPFog() {
    }

    public static int d(int id) {
        return (id & 0x00ffffff) | 0x7f000000;
    }
}
