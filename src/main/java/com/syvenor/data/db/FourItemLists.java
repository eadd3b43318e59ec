/*
 * Builds an unmodifiable list of four items in argument order; a null item throws.
 */
package com.syvenor.data.db;

import java.util.List;

public abstract class FourItemLists {

    public static List ofFour(Object item1, Object item2, Object item3, Object item4) {
        return ImmutableLists.unmodifiableOf(new Object[]{item1, item2, item3, item4});
    }
}
