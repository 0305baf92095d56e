// Stand-in for the UMP consent SDK, which is not served here: the provider of a built consent form.
package consentform;

/**
 * Builds a consent form. The stand-in never has a form to build, so only the constructor that the
 * (unreachable) form branch of the app's consent flow names exists.
 */
public final class FormProvider {
    public FormProvider(Object root, Object contextProvider, Object formProvider, Object executorProvider,
                        Object form, Object owner, Object requestTimesProvider) {
    }
}
