/*
 * Holds one stack entry used while postfix tokens are written out as infix: two strings and a
 * token type, all fixed by the constructor, with getters for the two strings only.
 */
package app.sequence.math;

import app.sequence.SequenceConstants.TokenType;

/**
 * A stack entry while postfix tokens are written as infix: the text so far and the operator that
 * built it ("" for an operand).
 */
public class ExpressionToken {
    private final String symbol;
    private final String label;
    private final TokenType type;

    public ExpressionToken(String symbol, String label, TokenType type) {
        this.symbol = symbol;
        this.label = label;
        this.type = type;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getLabel() {
        return label;
    }
}
