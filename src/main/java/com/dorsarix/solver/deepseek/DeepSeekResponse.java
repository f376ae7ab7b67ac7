/*
 * Holds a parsed chat reply as a list of choices, each with a message whose content is the text.
 * The private field names are the keys a reflective JSON mapper such as Gson fills.
 */
package com.dorsarix.solver.deepseek;

import java.util.List;

public class DeepSeekResponse {
    /**
     * Stays null unless set or filled by the mapper, so read it with a null check.
     */
    private List<DeepSeekChoice> choices;

    public List<DeepSeekChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<DeepSeekChoice> choices) {
        this.choices = choices;
    }

    public static class DeepSeekChoice {
        private DeepSeekMessage message;

        public DeepSeekMessage getMessage() {
            return message;
        }

        public void setMessage(DeepSeekMessage message) {
            this.message = message;
        }
    }

    public static class DeepSeekMessage {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
