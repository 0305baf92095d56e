/*
 * Abstract BaseElement that also implements Element and defines VALUE as 0.
 */
package app.common;

public abstract class ConstantBase extends BaseElement implements Element {
    public static final int VALUE = 0;
}
