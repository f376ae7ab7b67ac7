/*
 * Pairs a cached string with the wall-clock millisecond time it was created, which
 * DeepSeekCache.removeExpired uses to age entries out.
 */
package com.dorsarix.solver.deepseek.cache;

public class CacheEntry {
    private String value;
    private long timestamp;

    public CacheEntry(String value) {
        this.value = value;
        this.timestamp = System.currentTimeMillis();
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
