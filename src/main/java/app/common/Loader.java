/*
 * Contract with a readiness check and a load whose Continuation parameter makes it a Kotlin
 * suspend function.
 */
package app.common;

public interface Loader {
    boolean isReady();

    Object load(String str, int i, kotlin.coroutines.Continuation continuation);
}
