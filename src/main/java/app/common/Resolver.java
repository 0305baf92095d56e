/*
 * Looks up a Loader by string key; callers can then check isReady and call load.
 */
package app.common;

public interface Resolver {
    Loader resolve(String str);
}
