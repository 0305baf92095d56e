/*
 * Single-method contract whose produce takes a boolean flag and a continuation argument.
 */
package app.common;

public interface Producer {
    Object produce(boolean z, k4.c_2 continuation);
}
