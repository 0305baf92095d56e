// Stand-in for the UMP consent SDK, which is not served here: its ConsentRequestParameters (R8 put it in
// a class of this name).
package app.common;

/** Parameters of a consent-info request. The stand-in has none to read. */
public final class N5 {
}
