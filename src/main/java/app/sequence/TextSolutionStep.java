package app.sequence;

// this is an extension of the solution step that has an overriding text property
public class TextSolutionStep extends RecurrenceFormula {

    private String text = "";

    public void setText(String val) {
        text = val;
    }

    /**
     * A non-empty text overrides formulaText. text must not be null, since length() is called on
     * it.
     */
    @Override
    public String getFormulaText() {
        if (text.length() > 0) {
            return text;
        } else {
            return this.formulaText;
        }
    }
}
