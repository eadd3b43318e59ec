/*
 * Wraps one item in an unmodifiable list; a null item throws NullPointerException.
 */
package com.syvenor.data.db;

import java.util.List;

public abstract class OneItemLists {

    public static List ofSingle(Object singleItem) {
        return ImmutableLists.unmodifiableOf(new Object[]{singleItem});
    }
}
