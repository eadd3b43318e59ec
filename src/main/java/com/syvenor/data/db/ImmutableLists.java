/*
 * Copies the array into a new ArrayList and wraps it as unmodifiable, so later changes to the
 * array do not show. A null element throws NullPointerException.
 */
package com.syvenor.data.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {

    public static List unmodifiableOf(Object[] elements) {
        ArrayList arrayList = new ArrayList(elements.length);
        for (Object obj : elements) {
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
