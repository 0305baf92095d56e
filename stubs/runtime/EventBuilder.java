// Stand-in for the UMP consent SDK, which is not served here: a part of its consent-form graph (the code
// names it runtime.EventBuilder). The stand-in builds no form, so it keeps nothing.
package runtime;

public final class EventBuilder {
    public EventBuilder(Object root, Object contextProvider, Object formLoaderProvider, Object graphPart,
                        Object formHolder, Object executorProvider) {
    }
}
