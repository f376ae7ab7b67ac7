/*
 * Keeps string values by key in memory and persists the map as Gson JSON in the app-private file
 * cache.json. Call load before get, or the map stays empty. put and removeExpired change only
 * memory until save writes the whole map back.
 */
package com.dorsarix.solver.deepseek.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeepSeekCache {
    private Map<String, CacheEntry> entries = new HashMap<>();
    private Gson gson = new Gson();

    public String get(String key) {
        CacheEntry entry = entries.get(key);
        return entry != null ? entry.getValue() : null;
    }

    public void load(Context context) {
        try {
            // Any failure, including a missing file, leaves an empty map.
            FileInputStream fis = context.openFileInput("cache.json");
            try {
                // Reads the file in one call sized by available(). The bytes are decoded with the
                // platform default charset, the same one save encodes with.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                String json = new String(buffer);
                Type type = new TypeToken<Map<String, CacheEntry>>(){}.getType();
                // Gson sets the fields straight from the file, so loaded entries keep their saved
                // timestamps rather than the load time.
                entries = gson.fromJson(json, type);
                // An empty file parses to null.
                if (entries == null) {
                    entries = new HashMap<>();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            entries = new HashMap<>();
        }
    }

    public void put(String key, String value) {
        // Replaces any entry under the same key and restarts its age.
        entries.put(key, new CacheEntry(value));
    }

    public void removeExpired(long maxAgeMillis) {
        try {
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<String, CacheEntry>> it = entries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, CacheEntry> e = it.next();
                // The comparison is strict: with maxAgeMillis 1000, an entry 1000 ms old stays and
                // one 1001 ms old is removed.
                if (now - e.getValue().getTimestamp() > maxAgeMillis) {
                    it.remove();
                }
            }
        } catch (Exception e) {
        }
    }

    public void save(Context context) {
        String json = gson.toJson(entries);
        try {
            // MODE_PRIVATE replaces the file's contents on each save.
            FileOutputStream fos = context.openFileOutput("cache.json", Context.MODE_PRIVATE);
            try {
                fos.write(json.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Write failures are printed, not thrown, so callers cannot tell that the save failed.
            e.printStackTrace();
        }
    }
}
