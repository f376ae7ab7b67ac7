/*
 * One persisted entry: level, age category, language and creation date, stored under a combined
 * key by TestInfoStore.
 */
package com.dorsarix.numberseriestest;

public class TestInfoRecord
{
    String Level      ;
    String AgeCategory;
    String Language   ;
    String DateCreated;

    public TestInfoRecord(String level, String ageCategory, String language, String dateCreated)
    {
        Level = level;
        AgeCategory = ageCategory;
        Language = language;
        DateCreated = dateCreated;
    }
}
