package model.pending.tasks.clipping;

/**
 * A holder handed between screens and background work; kind says which fields are set.
 * Kind 20: the result of ClippingActivity's Save (mode, title, content and the edited item, null
 * when adding), read by ActivityResultHandler. Kind 21: a Drive backup upload of the settings
 * screen (activity, the device label in title, the exported file in item, its file name in
 * content).
 */
public final class ClippingTask {
    public final int kind;
    public final Object mode;
    public final Object title;
    public final Object content;
    public final Object item;
    public final Object activity;

    public ClippingTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        if (kind == 21) {
            this.mode = null;
            this.activity = first;
            this.title = second;
            this.item = third;
            this.content = fourth;
        } else {
            this.mode = first;
            this.title = second;
            this.content = third;
            this.item = fourth;
            this.activity = null;
        }
    }
}
