package com.syvenor.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stream.StreamQuery;

public abstract class ConcurrentMapLookup {
    public static Map cache = new ConcurrentHashMap<>();

    // Returns the cached value for the key, or the key itself when absent
    public static String getValueByKey(String key) {
        // Scans every entry instead of calling get; a non-String key fails its cast, and so does a
        // non-String value for the matched key.
        return (String) StreamQuery.of(cache)
                .filter(entry -> ((String) ((Map.Entry) entry).getKey()).equals(key))
                .map(entry -> ((Map.Entry) entry).getValue())
                .findFirst()
                .orElse(key);
    }
}
