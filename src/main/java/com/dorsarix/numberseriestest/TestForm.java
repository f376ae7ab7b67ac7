/*
 * Groups a title with the list of test items that make up one test.
 */
package com.dorsarix.numberseriestest;

import java.util.List;

class TestForm {
    String Title;
    List<DeepSeekTestItem> TestAiSequences;
    TestForm(String title,List<DeepSeekTestItem> items){
        Title=title;
        TestAiSequences=items;
    }
}
