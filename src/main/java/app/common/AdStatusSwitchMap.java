/*
 * Builds a lookup table once, when the class loads, with one slot per i82 constant. Only index 1
 * holds 1; every other slot stays 0.
 */
package app.common;

import ads_mobile_sdk.i82;

public abstract class AdStatusSwitchMap {
    public static final int[] $SwitchMap$ads_mobile_sdk$i82;

    static {
        int[] iArr = new int[i82.values().length];
        try {
            iArr[1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$ads_mobile_sdk$i82 = iArr;
    }
}
