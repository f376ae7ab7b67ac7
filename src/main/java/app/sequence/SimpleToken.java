/*
 * Token built from text: numbers, operators and parentheses from a type plus text, and bare input
 * items from text alone.
 */
package app.sequence;

public class SimpleToken extends Token {

    /**
     * Types other than operand, operation and parenthesis keep the default value 0 and an empty
     * operator.
     */
    public SimpleToken(SequenceConstants.TokenType type, String operatorText) {

        this.type = type;
        if (type == SequenceConstants.TokenType.OPERAND) {
            value = Double.valueOf(operatorText);
        } else if (type == SequenceConstants.TokenType.OPERATION ||
                type == SequenceConstants.TokenType.PRENTHESIS_LEFT ||
                type == SequenceConstants.TokenType.PRENTHESIS_RIGHT) {
            operator = operatorText;
        }
        this.name = "";
        this.function = null;
    }

    /**
     * Text that trims to "?" becomes a QUESTION_MARK with value 0. Anything else is parsed with
     * Double.valueOf, which throws NumberFormatException on non-numeric text.
     */
    public SimpleToken(String text) {

        type = SequenceConstants.TokenType.OPERAND;
        if (text.trim().equals("?"))
            type = SequenceConstants.TokenType.QUESTION_MARK;
        if (type == SequenceConstants.TokenType.OPERAND) {
            value = Double.valueOf(text);
        } else if (type == SequenceConstants.TokenType.OPERATION ||
                type == SequenceConstants.TokenType.PRENTHESIS_LEFT ||
                type == SequenceConstants.TokenType.PRENTHESIS_RIGHT) {
            operator = text;
        }
        this.name = "";
        this.function = null;
    }
}
