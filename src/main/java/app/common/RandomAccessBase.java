/*
 * A j_2 subclass marked RandomAccess and ListContract, passing false to j_2's constructor.
 */
package app.common;

import java.util.RandomAccess;

public abstract class RandomAccessBase extends ads_mobile_sdk.j_2 implements RandomAccess, ListContract {
    protected RandomAccessBase() {
        super(false);
    }
}
