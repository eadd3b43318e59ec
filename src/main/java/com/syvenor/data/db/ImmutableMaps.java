package com.syvenor.data.db;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ImmutableMaps {

    /**
     * A read-only map of the entries in their order; a later entry with the same key wins. Unlike
     * Map.ofEntries, null values are kept.
     */
    public static Map ofEntries(Map.Entry[] entries) {
        Map map = new LinkedHashMap();
        for (Map.Entry entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(map);
    }
}
