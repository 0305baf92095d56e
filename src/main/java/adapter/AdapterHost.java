package adapter;

/**
 * Ties a list adapter to the object that owns it. The overlay panel's ClippingAdapter2 gets one
 * with kind 20 and the panel as target; its row listeners reach the panel through target.
 */
public final class AdapterHost {
    public final int kind;
    public final Object target;

    public AdapterHost(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
