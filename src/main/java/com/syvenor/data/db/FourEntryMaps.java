/*
 * Wraps four key-value pairs, in argument order, as SimpleEntry objects and passes them to
 * ImmutableMaps.ofEntries.
 */
package com.syvenor.data.db;

import java.util.AbstractMap;
import java.util.Map;

public abstract class FourEntryMaps {

    public static Map mapOfPairs(Object key1, Object value1, Object key2, Object value2, Object key3, Object value3, Object key4, Object value4) {
        return ImmutableMaps.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry(key1, value1), new AbstractMap.SimpleEntry(key2, value2), new AbstractMap.SimpleEntry(key3, value3), new AbstractMap.SimpleEntry(key4, value4)});
    }
}
