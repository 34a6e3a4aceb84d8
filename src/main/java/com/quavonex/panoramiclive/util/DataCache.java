/*
 * Holds key-value pairs in a static map for the life of the process. A missing key or a stored
 * null gives back defValue.
 */
package com.quavonex.panoramiclive.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存数据缓存
 */
public class DataCache {
    private static final Map<String, Object> cache = new HashMap<>();

    public static void put(String key, Object value) {
        cache.put(key, value);
    }

    public static Object get(String key, Object defValue) {
        Object value = cache.get(key);
        return value == null ? defValue : value;
    }
}
