package pending;

/** The settings screen's promo row: the screen that shows it and the container it is drawn into. */
public final class PendingAction {
    public final Object host;
    public final Object container;

    public PendingAction(Object host, Object container) {
        this.host = host;
        this.container = container;
    }
}
