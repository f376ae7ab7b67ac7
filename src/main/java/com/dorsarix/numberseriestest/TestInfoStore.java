/*
 * Keeps test creation dates keyed by level, age category and language, and saves or loads the
 * whole map as JSON in an app-private file through Gson. recordDate and getDate build the same
 * "level|category|language" key. Ages are mapped to bands and "18+" is rewritten as "18-plus", so
 * both methods produce matching keys. A successful load replaces the map, dropping anything
 * recorded before it.
 */
package com.dorsarix.numberseriestest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TestInfoStore {
    String fileName = "testinfofile.json";
    
    Map entries = new HashMap();
    
    /**
     * Ages under 10 give an empty category, so age 8 looks up "level||language"; age 25 gives
     * "18-plus".
     */
    public static String ageCategoryOf(int age)
    {
        return age >=10 && age<=12 ? "10-12" :
               age >=13 && age<=14 ? "13-14" : 
               age >=15 && age<=16 ? "15-16" : 
               age >=17 && age<=18 ? "17-18" : age > 18 ? "18-plus" : "";
    }
    
    public void recordDate(String level, String ageCategory, String language, String dateCreated)
    {
        // "18+" -> "18-plus"
        ageCategory = ageCategory.replace("18+", "18-plus");
        TestInfoRecord r = new TestInfoRecord(level, ageCategory, language, dateCreated);
        
        // Key: level|ageCategory|language
        String key = level + "|" + ageCategory + "|" + language;

        // A repeated key keeps the first record and only refreshes its date.
        TestInfoRecord existing = (TestInfoRecord)entries.get(key);
        if (existing != null)
        {
            existing.DateCreated = dateCreated;
        }
        else
        {
            entries.put(key, r);
        }
    }

    /**
     * For example, level "A", age 20 and language "en" read key "A|18-plus|en"; a missing key
     * returns a fixed default timestamp string rather than null.
     */
    public String getDate(String level, int age, String language)
    {
        String ageCategory = ageCategoryOf(age);

        String key = level + "|" + ageCategory + "|" + language;
        
        TestInfoRecord r = (TestInfoRecord)entries.get(key);
        if (r != null)
        {
            return r.DateCreated;
        }
        else
            return "1900-01-01T00:00:00";
    }
    
    public void load(Context ctx)
    {
        FileInputStream fis;
        try {
            fis = ctx.openFileInput(fileName);
            try {
                
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                
                String json = new String(buffer);
                Gson gson = new Gson();
                
                Type type = new TypeToken<Map<String, TestInfoRecord>>() {}.getType();
                entries =  (Map)gson.fromJson(json, type);
            } finally {
                fis.close();
            }
        } 
        catch (Exception ex) {
            // Any failure, such as no file yet, is only printed and leaves the map unchanged.
            ex.printStackTrace();
        }
    }
    
    public void save(Context ctx)
    {
        Gson gson = new Gson();
        // Writes the whole map, overwriting the previous file.
        String json = gson.toJson(entries); 
        
        FileOutputStream fos;
        try {
            fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                
                fos.write(json.getBytes());
                
            } finally {
                fos.close();
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
