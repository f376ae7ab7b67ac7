/*
 * Holds one element of an expression: a number in value, an operator or parenthesis in operator,
 * or a named term whose ValueFunction computes it, plus an optional display label. Every
 * constructor except the empty one sets type. The parenthesis and question-mark tests read type,
 * while the operator tests read the operator string.
 */
package app.sequence;

import app.sequence.function.ValueFunction;
import app.sequence.math.ExpressionUtils;

public class Token {
    public int arity;
    SequenceConstants.TokenType type;    // OPERAND, OPERATION, parenthesis or QUESTION_MARK
    double value = 0.0;       // Used for numbers/variables
    String operator = "";          // Used for operators: "+", "-", "*", "/", "^", "(", ")"
    String name = "";
    String label = "";
    public ValueFunction function;

    public Token() {
    }

    /**
     * A token with no name shows its number through ExpressionUtils.formatNumber.
     */
    public String getText() {
        if (name.length() == 0)
            return ExpressionUtils.formatNumber(value);
        else
            return name;
    }

    /**
     * Falls back to getText, so an empty label shows the name or, without a name, the number.
     */
    public String getLabelText() {
        if (label.length() > 0)
            return label;
        else
            return getText();
    }



    public String getOperator() {
        return operator;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    /**
     * Adds to the current value instead of replacing it.
     */
    public void addValue(double a) {
        value += a;
    }

    public boolean isMinus() {
        return operator.equals("-");
    }

    /**
     * Requires both an empty operator string and the OPERAND type.
     */
    public boolean isOperand() {
        return operator.equals("") &&
                this.type == SequenceConstants.TokenType.OPERAND;
    }

    /**
     * True for any non-empty operator string, so a parenthesis token whose text is stored in
     * operator also counts.
     */
    public boolean isOperator() {
        return !operator.equals("");
    }

    public boolean isBinaryOperator() {
        // Needs the OPERATION type as well as an operator that is one of + - / * ^.
        return this.type == SequenceConstants.TokenType.OPERATION && operator.length() == 1 &&
                "+-/*^".indexOf(operator) >= 0;
    }

    public boolean isLeftParen() {
        return this.type == SequenceConstants.TokenType.PRENTHESIS_LEFT;
    }

    public boolean isRightParen() {
        return this.type == SequenceConstants.TokenType.PRENTHESIS_RIGHT;
    }

    public boolean isQuestionMark() {
        return type == SequenceConstants.TokenType.QUESTION_MARK;
    }

    public void setValue(double value) {
        this.value = value;
    }





    public Token(SequenceConstants.TokenType type, String name, ValueFunction function) {
        this.type = type;
        this.value = 0.0;
        this.name = name;
        this.function = function;
    }

    public Token(SequenceConstants.TokenType type, String name, ValueFunction function, int arity) {
        this.type = type;
        this.value = 0.0;
        this.name = name;
        this.function = function;
        this.arity = arity;
    }

    public Token(SequenceConstants.TokenType type, double value, String name, ValueFunction function) {
        this.type = type;
        this.value = value;
        this.name = name;
        this.function = function;
    }

    public Token(SequenceConstants.TokenType type, double value) {
        this.type = type;
        this.value = value;
        this.name = "";
        this.function = null;
    }

    public Token(SequenceConstants.TokenType type, String name, String label, ValueFunction function) {
        this.type = type;
        this.value = 0.0;
        this.name = name;
        this.label = label;
        this.function = function;
    }

    public Token(SequenceConstants.TokenType type, String operator) {
        this.type = type;
        this.operator = operator;
        this.name = "";
        this.function = null;
    }

    /**
     * Copies every field. The ValueFunction reference is shared with the source token rather than
     * duplicated.
     */
    public Token(Token t) {
        type = t.type;
        value = t.value;
        operator = t.operator;
        name = t.name;
        function = t.function;
        label = t.label;
        arity = t.arity;
    }

}
