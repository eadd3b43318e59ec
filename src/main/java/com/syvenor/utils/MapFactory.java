/*
 * Builds a one-entry map by wrapping the key and value in a SimpleEntry and passing it to
 * ImmutableMaps.ofEntries.
 */
package com.syvenor.utils;

import com.syvenor.data.db.ImmutableMaps;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapFactory {
    public static Map mapOf(Object key, Object value) {
        return ImmutableMaps.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(key, value)});
    }
}
