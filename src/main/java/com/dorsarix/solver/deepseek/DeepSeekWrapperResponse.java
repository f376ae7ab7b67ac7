/*
 * Pairs a reply from getSeqTest2 with metadata about the test. The metadata is level, age
 * category, language and creation date, all kept as strings.
 */
package com.dorsarix.solver.deepseek;

public class DeepSeekWrapperResponse {

    public static class DeepSeekWrapperTestInfo
    {
        public String level;
        public String ageCategory;
        public String language;

        public String dateCreated;
    }

    /**
     * The field names test_info and test are the mapped keys, while the accessors use other names,
     * so renaming these fields changes the mapping.
     */
    private DeepSeekWrapperTestInfo test_info;
    private DeepSeekResponse test;

    public DeepSeekWrapperResponse()
    {
    }

    public DeepSeekWrapperTestInfo getTestInfo() {
        return test_info;
    }

    public DeepSeekResponse getTestJson() {
        return test;
    }

    public void setTestInfo(DeepSeekWrapperTestInfo testInfo) {
        this.test_info = testInfo;
    }

    public void setTestJson(DeepSeekResponse test) {
        this.test = test;
    }
}
