/*
 * Passes its five arguments, in order, as one array to ImmutableLists.unmodifiableOf.
 */
package com.syvenor.data.db;

import java.util.List;

public abstract class ObjectListFactory {

    public static List toList(Object o1, Object o2, Object o3, Object o4, Object o5) {
        return ImmutableLists.unmodifiableOf(new Object[]{o1, o2, o3, o4, o5});
    }
}
